/*
 * Exposes market and install actions to Flutter over the "machine_plugin" method channel.
 * onMethodCall dispatches on the method name to a handler, which reads string arguments, delegates
 * to MarketLauncher or HuaweiTrackInfo, and answers through Result. Every handler shares the
 * application context captured in onAttachedToEngine, so calls only work after the plugin is
 * attached. Unknown method names get notImplemented.
 */
package app.market

import android.content.Context
import android.content.Intent
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File

/**
 * MachinePlugin
 *
 */
class MachinePlugin : FlutterPlugin, MethodCallHandler {

    companion object {

        private const val TAG = "MachinePlugin"

    }

    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "machine_plugin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    /**
     * Only unregisters the handler. Channel and context stay assigned, and a later attach
     * overwrites them.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d(TAG, "onMethodCall()--" + call.method + "--" + call.arguments + "--Thread:" + Thread.currentThread().name)
        when (call.method) {
            "marketAppName" -> handleMarketAppName(call, result)
            "launchMarket" -> handleLaunchMarket(call, result)
            "huaweiBackhaul" -> handleHuaweiBackhaul(call, result)
            "appInstall" -> handleAppInstall(call, result)
            else -> result.notImplemented()
        }
    }

    private fun handleMarketAppName(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - marketAppName")
        result.success("应用商店")
    }

    private fun handleLaunchMarket(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - launchMarket")
        // A missing or non-string argument becomes an empty package name rather than an error.
        val packageName = call.argument<Any>("packageName") as? String ?: ""
        MarketLauncher.launchMarket(context, packageName)
        // Always replies 0, since launchMarket returns nothing and catches its own exceptions.
        result.success(0)
    }

    private fun handleHuaweiBackhaul(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - huaweiBackhaul")
        val packageName = call.argument<Any>("packageName") as? String ?: ""
        val data = HuaweiTrackInfo.queryTrackInfo(context, packageName)
        // The map always carries all four keys. With no record, backhaul is false and the other
        // three are empty strings.
        val map = mutableMapOf<String, Any>()
        map["backhaul"] = data != null
        map["trackId"] = data?.trackId ?: ""
        map["enterAppGalleryTime"] = data?.enterAppGalleryTime ?: ""
        map["installedFinishTime"] = data?.installedFinishTime ?: ""
        result.success(map)
    }

    private fun handleAppInstall(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - appInstall")
        val path = call.argument<Any>("path") as? String ?: ""
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.addCategory(Intent.CATEGORY_DEFAULT)
            // Started from the application context, so it needs a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val mimeType = "application/vnd.android.package-archive"
            // Wraps the APK as a content Uri with read and write grants. A path FileProvider
            // cannot share makes this throw, which the catch reports as false.
            MarketLauncher.setFileIntentData(context, i, mimeType, File(path))
            context.startActivity(i)
            // true only means the installer activity was started, not that the package was
            // installed.
            result.success(true)
        } catch (e: Exception) {
            e.printStackTrace()
            result.success(false)
        }
    }
}
