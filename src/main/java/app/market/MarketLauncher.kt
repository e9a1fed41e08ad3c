package app.market

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.renrario.opensdk.api.Market
import java.io.File
import java.util.Locale

/**
 * 应用市场
 *
 */
object MarketLauncher {
    /**
     * The lint suppression covers queryIntentActivities, whose results depend on which packages
     * this app can see. A market counts as launched as soon as startActivity returns without
     * throwing, so the loop stops at the first success.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun launchMarket(context: Context, packageName: String) {
        var launch = false
        val uri = Uri.parse("market://details?id=$packageName")
        for (market in detectMarkets()) {
            Log.d("LAUNCH_MARKET", market.toString())
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage(market.getPackageName())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                launch = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (launch) {
                break
            }
        }
        if (!launch) {
            try {
                val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                // Reached only when no detected market started. The first matching activity is
                // started by explicit component; with no match, openUri makes one last attempt.
                val infoList = context.packageManager.queryIntentActivities(viewIntent, 0)
                if (infoList.isEmpty()) {
                    openUri(context, uri)
                } else {
                    val appInfo = infoList[0].activityInfo
                    Log.d("LAUNCH_MARKET", appInfo.applicationInfo.packageName)
                    val intent = Intent()
                    intent.component = ComponentName(appInfo.applicationInfo.packageName, appInfo.name)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Catches its own failure, such as no activity handling the URI, so nothing propagates to
     * launchMarket from here.
     */
    private fun openUri(context: Context, uri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun detectMarkets(): Array<Market> {
        val brand = Build.MANUFACTURER ?: ""
        // Uppercasing with Locale.ROOT makes the substring match case-insensitive whatever the
        // device locale, e.g. "Xiaomi" becomes "XIAOMI". The checks run in order, so the first
        // matching brand wins.
        val brandUC = brand.uppercase(Locale.ROOT)
        return when {
            brandUC.contains("HUAWEI") -> {
                arrayOf(Market.HUAWEI)
            }
            brandUC.contains("HONOR") -> {
                arrayOf(Market.HONOR)
            }
            brandUC.contains("XIAOMI") -> {
                arrayOf(Market.XIAOMI)
            }
            brandUC.contains("OPPO") -> {
                arrayOf(Market.OPPO)
            }
            brandUC.contains("VIVO") -> {
                arrayOf(Market.VIVO)
            }
            else -> {
                // An unrecognised or empty manufacturer tries every Market value in declaration
                // order.
                Market.values()
            }
        }
    }

    fun setFileIntentData(context: Context, intent: Intent, type: String, file: File) {
        val uri: Uri = FileUriProvider.getFileUri(file, context)
        // setDataAndType is needed because setting data and type separately clears the other one.
        intent.setDataAndType(uri, type)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)  // 授予目录临时共享权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) // 授予目录临时共享权限
    }
}
