/*
 * Bridges the "talent_plugin" Flutter method channel to Android: onMethodCall dispatches by method
 * name to a check for an app handling the alipays scheme, to opening the "info" link with a VIEW
 * intent, or to running the "info" order string through PayTask.payV2. The two launching actions
 * depend on the activity field, which the ActivityAware callbacks keep current. They reply with a
 * map whose resultType is 1, 2 or 3. onAttachedToEngine sets channel and context and must run
 * before any call arrives.
 */
package com.alipay.opensdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.annotation.NonNull
import com.alipay.sdk.app.PayTask
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import payment.PayResult

class TalentPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Null before attachment and between detach and reattach; while null, both launching handlers
     * reply resultType 3 without trying anything.
     */
    private var activity: Activity? = null

    /// 用 info 中的链接打开外部页面
    private fun autoRecruit(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        Log.d(TAG, "Action - autoRecruit")
        // A missing "info" argument becomes an empty string instead of failing the call, so the
        // outcome is decided by the intent launch below.
        val info = call.argument<String>("info") ?: ""
        // Runs on Main so startActivity and result.success happen on the UI thread; onMethodCall
        // returns before this reply is sent.
        CoroutineScope(Dispatchers.Main).launch {
            val res = mutableMapOf<String, Any>()

            if (activity == null) {
                res["resultType"] = 3 // 暂不支持
                result.success(res)
                return@launch
            }
            // Any exception from building or starting the intent, such as no app resolving the
            // link, is turned into resultType 3 rather than reaching Dart as an error.
            try {
                val intent = createViewIntent(info)
                activity!!.startActivity(intent)
                // 2 only means the intent was handed off, not that anything happened in the opened
                // page.
                res["resultType"] = 2
            } catch (e: Exception) {
                res["resultType"] = 3 // 暂不支持
            }
            result.success(res)
        }
    }

    private fun handleIsAppInstalled(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        Log.d(TAG, "Action - isAppInstalled")
        // Replies with a bare Boolean, not the resultType map used by the other two actions.
        result.success(isAlipayInstalled())
    }

    private fun isAlipayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // resolveActivity returns null when no installed activity accepts this VIEW intent, giving
        // false.
        return intent.resolveActivity(context.packageManager) != null
    }

    /// 用 info 调起支付宝 payV2
    private fun handleRecruit(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        Log.d(TAG, "Action - recruit")
        val info = call.argument<String>("info") ?: ""
        CoroutineScope(Dispatchers.Main).launch {
            val res = mutableMapOf<String, Any>()

            if (activity == null) {
                res["resultType"] = 3 // 暂不支持
                result.success(res)
                return@launch
            }

            // Suspends this Main coroutine while payV2 blocks on the IO dispatcher, then resumes
            // on Main to reply.
            val payResult: PayResult = sendAlipayPay(info)

            // Mapping: success gives 2, processing gives 1, anything else gives 3; isSuccess is
            // tested first, so it wins if both were true.
            var resultType = 3; // 暂不支持
            if (payResult.isSuccess()) {
                resultType = 2;
            } else if (payResult.isProcessing()) {
                resultType = 1;
            }

            res["resultType"] = resultType
            result.success(res)
        }
    }

    private fun createViewIntent(pInfo: String): Intent {
        val uri = Uri.parse(pInfo)
        return Intent(Intent.ACTION_VIEW, uri)
    }

    private suspend fun sendAlipayPay(pInfo: String): PayResult {
        return withContext(Dispatchers.IO) {
            // Uses the activity read at this moment; the raw result of payV2 is wrapped in
            // PayResult, which supplies the isSuccess and isProcessing checks.
            val result = PayTask(activity).payV2(pInfo, true)
            return@withContext PayResult(result)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity;
    }


    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }


    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }


    override fun onDetachedFromActivity() {
        activity = null
    }


    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The Dart side must use this exact channel name.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "talent_plugin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; channel, context and activity keep their last values.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        // Unknown names get notImplemented, which Dart sees as a MissingPluginException.
        when(call.method) {
            "recruit" -> handleRecruit(call, result)
            "autoRecruit" -> autoRecruit(call, result)
            "isAppInstalled" -> handleIsAppInstalled(call, result)
            else -> result.notImplemented()
        }
    }

    companion object {
        private const val TAG = "TalentPlugin"
    }
}
