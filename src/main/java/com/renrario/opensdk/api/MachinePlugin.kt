/*
 * Bridges the Flutter method channel "machine_plugin" to four native Android actions: reading an
 * OAID, querying store track info for a package, opening the system installer for an APK file, and
 * launching an app market. onAttachedToEngine must run first, because it sets the lateinit channel
 * and context that every handler reads. onMethodCall then sends each call by method name to one
 * private handler, and that handler answers the Dart side through the Result it was given. Unknown
 * names get notImplemented. A missing string argument becomes an empty string instead of raising
 * an error.
 */
package com.renrario.opensdk.api

import android.content.Context
import android.content.Intent
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.market.HuaweiTrackInfo
import app.market.MarketLauncher
import oaid.OaidHelper

/**
 * 插件系统
 */
class MachinePlugin : FlutterPlugin, MethodCallHandler {

    /**
     * Both fields are set in onAttachedToEngine, and reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Holds the application context, so the plugin is not tied to any single activity.
     */
    private lateinit var context:Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "machine_plugin")
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {

        Log.d(TAG,"onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when(call.method) {
            "getOaid" -> handleGetOaid(result)
            "huaweiBackhaul" -> queryHuaweiBackhaul(call, result)
            "appInstall" -> installApp(call, result)
            "launchMarket" -> openMarket(call, result)
            else -> result.notImplemented()
        }
    }

    /**
     * 查询Oaid
     */
    private fun handleGetOaid(result: Result) {
        Log.d(TAG,"Action - getOaid")

        // The reply is sent later, from the coroutine on the main dispatcher, so handleGetOaid
        // returns before the Dart side gets its answer.
        CoroutineScope(Dispatchers.Main).launch{
            OaidHelper.getOaid(context).let {    oaid ->
                result.success(oaid)
            }
        }
    }

    /**
     * 查询Backhaul
     */
    private fun queryHuaweiBackhaul(call: MethodCall, result: Result) {
        Log.d(TAG,"Action - huaweiBackhaul")

        val pkg = call.argument<String>("packageName")?:"";
        // The reply map always holds all four keys: when the query returns null, backhaul is false
        // and the other three values are empty strings.
        HuaweiTrackInfo.queryTrackInfo(context,pkg).let { info ->
            mapOf(
                "backhaul" to (info != null),
                "trackId" to (info?.trackId ?: ""),
                "enterAppGalleryTime" to (info?.enterAppGalleryTime ?: ""),
                "installedFinishTime" to (info?.installedFinishTime ?: "")
            ).let {
                result.success(it)
            }
        }
    }

    /**
     * 安装应用
     */
    private fun installApp(call: MethodCall, result: Result) {
        Log.d(TAG,"Action - appInstall")

        val path = call.argument<String>("path")?:"";
        try{
            Intent(Intent.ACTION_VIEW).also {
                it.addCategory(Intent.CATEGORY_DEFAULT)
                // Started from the application context, so it needs a new task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // setFileIntentData gets the intent before startActivity, so anything it sets on the
                // intent applies when the activity starts.
                MarketLauncher.setFileIntentData(context, it, "application/vnd.android.package-archive",File(path))
                context.startActivity(it)
                // This line runs only if startActivity did not throw, so true means the installer
                // screen was started, not that the app was installed.
                result.success(true)
            }
        }catch (e:Exception){
            e.printStackTrace()
            // An exception from setFileIntentData or startActivity comes back as false rather than
            // as a channel error.
            result.success(false)
        }
    }

    /**
     * 打开应用市场
     */
    private fun openMarket(call: MethodCall, result: Result) {
        Log.d(TAG,"Action - launchMarket")

        val pkg = call.argument<String>("packageName")?:"";
        MarketLauncher.launchMarket(context,pkg)
        // The reply is 0 whatever launchMarket does, because its outcome is never checked.
        result.success(0)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the call handler is cleared here, and the lateinit fields keep their last values.
        channel.setMethodCallHandler(null)
    }

    companion object {
        private const val TAG = "MachinePlugin"
    }
}
