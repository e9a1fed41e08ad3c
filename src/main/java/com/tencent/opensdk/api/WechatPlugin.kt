/*
 * Bridges the Flutter method channel "wechat_plugin" to the WechatApi object. onAttachedToEngine
 * creates the channel, registers this class as its handler and keeps the application context,
 * which init later passes to WechatApi. onMethodCall routes each call by method name to a private
 * handler. Most handlers read their arguments, call WechatApi on an IO coroutine, then reply on
 * the main thread. init and isAppInstalled reply at once on the calling thread.
 */
package com.tencent.opensdk.api

import android.content.Context
import android.util.Log
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WechatPlugin : FlutterPlugin, MethodCallHandler {
    companion object {
        private const val TAG = "WechatPlugin"
    }

    /**
     * Assigned in onAttachedToEngine; reading it before attachment throws.
     */
    private lateinit var channel : MethodChannel

    private lateinit var context : Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "wechat_plugin",)
        channel.setMethodCallHandler(this)
        // The application context, not an Activity, is kept here and handed to WechatApi.init.
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; channel and context keep their old values until the next
        // attach.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d(TAG, "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        // Names outside this list get notImplemented, which the Dart side sees as a missing plugin
        // method.
        when (call.method) {
            "autoPay" -> autoPay(call, result)
            "pay" -> pay(call, result)
            "auth" -> auth(call, result)
            "init" -> init(call, result)
            "share" -> share(call, result)
            "isAppInstalled" -> isAppInstalled(call, result)
            else -> result.notImplemented()
        }
    }

    private fun autoPay(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - autoPay")
        // 入参
        val preEntrustWebId = call.argument<String>("preEntrustWebId") ?: ""
        // The reply is always null, whatever WechatApi.autoPay does, and is sent only after that
        // call returns. A missing preEntrustWebId is sent to WechatApi as an empty string.
        CoroutineScope(Dispatchers.IO).launch {
            WechatApi.autoPay(preEntrustWebId)
            withContext(Dispatchers.Main) { result.success(null) }
        }
    }

    private fun pay(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - pay")
        // 入参
        val partnerId = call.argument<String>("partnerId") ?: ""
        val prepayId = call.argument<String>("prepayId") ?: ""
        val packageValue = call.argument<String>("packageValue") ?: ""
        val nonceStr = call.argument<String>("nonceStr") ?: ""
        val timeStamp = call.argument<String>("timeStamp") ?: ""
        val sign = call.argument<String>("sign") ?: ""
        // The WechatApi call runs in a new IO coroutine, so onMethodCall returns first and the
        // reply is sent on the main thread only once WechatApi.pay returns.
        CoroutineScope(Dispatchers.IO).launch {
            val data = WechatApi.pay(partnerId, prepayId, packageValue, nonceStr, timeStamp, sign)
            // Only resultType is returned to Dart from the pay result.
            val map = mutableMapOf<String, Any?>()
            map["resultType"] = data.resultType
            withContext(Dispatchers.Main) { result.success(map) }
        }
    }

    private fun auth(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - auth")
        // Takes no arguments; the five result fields are copied into the map under their own
        // names, so nullable values reach Dart as null.
        CoroutineScope(Dispatchers.IO).launch {
            val data = WechatApi.auth()
            val map = mutableMapOf<String, Any?>()
            map["resultType"] = data.resultType
            map["code"] = data.code
            map["errCode"] = data.errCode
            map["errStr"] = data.errStr
            map["transaction"] = data.transaction
            withContext(Dispatchers.Main) { result.success(map) }
        }
    }

    private fun init(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - init")
        // 入参
        val appId = call.argument<String>("appId") ?: ""
        // Runs on the channel's thread with no coroutine and replies true regardless of the
        // outcome.
        WechatApi.init(context, appId)
        result.success(true)
    }

    private fun share(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - share")
        // 入参
        val sharePlatform = call.argument<Int>("sharePlatform") ?: 0
        val shareType = call.argument<Int>("shareType") ?: 0
        val imageFilePath = call.argument<String>("imageFilePath") ?: ""
        CoroutineScope(Dispatchers.IO).launch {
            val platform = intToSharePlatform(sharePlatform)
            // The when has no else branch and covers only WECHAT and MOMENTS, so a new
            // SharePlatform value will not compile until it gets a scene. WECHAT maps to
            // WXSceneSession and MOMENTS to WXSceneTimeline.
            val data = WechatApi.share(when (platform) {
                SharePlatform.WECHAT -> SendMessageToWX.Req.WXSceneSession
                SharePlatform.MOMENTS -> SendMessageToWX.Req.WXSceneTimeline
            }, intToShareType(shareType), imageFilePath)
            val map = mutableMapOf<String, Any?>()
            map["resultType"] = data.resultType
            withContext(Dispatchers.Main) { result.success(map) }
        }
    }

    private fun isAppInstalled(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - isAppInstalled")
        // 无入参
        result.success(WechatApi.isAppInstalled())
    }
}
