/*
 * Serves a Flutter method channel named "app_pipeline" that returns a device id, returns a map of
 * device and app details, records privacy-policy consent and toggles the keep-screen-on window
 * flag. It is wired up by hand rather than through FlutterPlugin. attachToEngine must be called
 * first, since it sets the context and channel that every handler uses, and detachFromEngine
 * clears the handler. onMethodCall maps each method name to one handler, and every handler answers
 * its Result synchronously.
 */
package velredex

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.WindowManager
import component.droidassist.MethodTransform
import deviceid.DeviceIdProvider
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** VelreDexPlugin */
class VelreDexPlugin :
    MethodCallHandler {
    // / The MethodChannel that will the communication between Flutter and native Android
    // /
    // / This local reference serves to register the plugin with the Flutter Engine and unregister it
    // / when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private lateinit var context : Context
    private fun setKeepScreenOn(call: MethodCall, result: Result) {
        // A missing or non-Boolean "open" argument counts as false, which clears the flag. The
        // context must be an Activity for the window cast to succeed. Both branches reply 0.
        val open = call.argument<Any>("open") as? Boolean ?: false
        if (open){
            (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else {
            (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        result.success(0)
    }

    /**
     * A missing metaData bundle or CHANNEL_ID key, or any exception, falls back to "1000001".
     */
    private fun getChannelId(): String {
        try {
            val pm = context.packageManager
            val info = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val value = info.metaData.get("CHANNEL_ID")
            // Any metadata value type is accepted and turned into a string; for example, an
            // integer 42 becomes "42".
            return value?.toString() ?: "1000001"
        } catch (e: Exception) {
        }
        return "1000001"
    }

    /** 获取设备唯一标识码 */
    private fun getDeviceId(result: Result) {
        Log.d(TAG, "Action - getDeviceId")

        val did = DeviceIdProvider.getDeviceId(context)
        result.success(did)
    }

    /** 获取设备信息 */
    private fun getDeviceInfo(result: Result) {
        Log.d(TAG, "Action - getDeviceInfo")
        // Proxy host and port come from JVM system properties and are empty strings when unset.
        // supportedAbis joins Build.SUPPORTED_ABIS with ", ", and appChannel cannot fail because
        // getChannelId catches its own errors.
        val data = mutableMapOf<String, Any>(
            Pair("platformVersion", "Android ${Build.VERSION.RELEASE}"),
            Pair("appVersion", "yq-1.10.1"),
            Pair("supportedAbis", Build.SUPPORTED_ABIS.joinToString()),
            Pair("appChannel", getChannelId()),
            Pair("name", Build.BRAND + ":" + Build.MODEL),
            Pair("host", System.getProperty("http.proxyHost") ?: ""),
            Pair("port", System.getProperty("http.proxyPort") ?: "")
        )
        result.success(data)
    }

    /**
     * Must run before any call arrives. The context set here is the one setKeepScreenOn casts to
     * Activity and the one getChannelId and getDeviceId read.
     */
    fun attachToEngine(context: Context, binaryMessenger: BinaryMessenger) {
        this.context = context
        channel = MethodChannel(binaryMessenger, "app_pipeline")
        channel.setMethodCallHandler(this)
    }

    fun detachFromEngine() {
        channel.setMethodCallHandler(null)
    }

    private fun agreePrivacyPolicy(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - agreePrivacyPolicy")
        // Sets a shared static flag on MethodTransform; nothing in this class ever sets it back to
        // false.
        MethodTransform.PRIVACY_AGREE = true
        result.success(0)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Logs the method name, its arguments and the current thread name for each call before
        // dispatching.
        Log.d(TAG,"onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when (call.method) {
            "getDeviceId" -> {
                getDeviceId(result)
            }

            "getDeviceInfo" -> {
                getDeviceInfo(result)
            }
            "agreePrivacyPolicy" -> {
                agreePrivacyPolicy(call, result)
            }

            "setKeepScreenOn" -> {
                setKeepScreenOn(call, result)
            }

            else -> result.notImplemented()
        }
    }

    companion object {
        private const val TAG: String = "VelreDexPlugin"
    }
}
