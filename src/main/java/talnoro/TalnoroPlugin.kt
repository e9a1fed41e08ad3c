/*
 * Bridges a Flutter method channel named "talnoro_plugin" to JVerificationInterface for
 * initialization, pre-login and login authorization. onAttachedToEngine must run first, because it
 * sets the channel and the application context that every SDK call reads. onMethodCall sends each
 * method name to one private handler. The asynchronous handlers build a small map inside the SDK
 * callback and hand the reply to postToMain, so Result is answered on the main looper whichever
 * thread delivers the callback. When init finds verification enabled it chains straight into
 * preLogin, so one "init" call can return a pre-login map.
 */
package talnoro

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationConfig
import cn.jiguang.verifysdk.api.JVerificationInterface
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** TalnoroPlugin */
class TalnoroPlugin : FlutterPlugin, MethodCallHandler {
    // / The MethodChannel that will the communication between Flutter and native Android
    // /
    // / This local reference serves to register the plugin with the Flutter Engine and unregister it
    // / when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Bound to the main looper when the plugin is constructed, so every runnable given to
     * postToMain runs on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())


    /**
     * Missing arguments default to debug off and an empty app key. The Flutter result is answered
     * only inside the init callback, either through preLogin's reply or with an empty map.
     */
    private fun init(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - init")
        val debug: Boolean = call.argument<Boolean>("debug") ?: false
        val appKey: String = call.argument<String>("appKey") ?: ""
        JVerificationInterface.setDebugMode(debug)
        val config: JVerificationConfig = JVerificationConfig()
        config.setjAppKey(appKey)
        JVerificationInterface.init(context, 5000, config) { code, message ->
            val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(context)
            Log.d(TAG, "Action - init - code:$code-message:$message-checkVerifyEnable:$checkVerifyEnable")
            // Each branch replies exactly once: preLogin posts its own map, so this branch must
            // not also call replySuccess.
            if (checkVerifyEnable) {
                preLogin(call,result)
            } else {
                postToMain { replySuccess(result, HashMap<String, Any>()) }
            }
        }
    }

    /**
     * Answers synchronously on the calling thread, unlike init, preLogin and loginAuth, because
     * isInitSuccess returns its value directly.
     */
    private fun isInitSuccess(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - isInitSuccess")
        val initSuccess = JVerificationInterface.isInitSuccess()
        result.success(initSuccess)
    }

    private fun loginAuth(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - loginAuth")
        JVerificationInterface.loginAuth(context, 5000) { code, content, operator, jsonObject ->
            Log.d(TAG, "Action - loginAuth - code:$code-content:$content-operator:$operator--jsonObject:$jsonObject")
            // A null operator or content becomes an empty string, so the map holds only non-null
            // values as Map<String, Any> requires.
            val msg = HashMap<String, Any>()
            msg["code"] = code
            msg["operator"] = operator ?: ""
            msg["content"] = content ?: ""
            postToMain { replyLoginAuth(result, msg) }
        }
    }

    /**
     * Public and called from both init and onMethodCall; in each case it answers the result passed
     * in. A null operator or securityNum becomes an empty string in the reply.
     */
    fun preLogin(call: MethodCall, result: Result) {
        Log.d(TAG, "Action - preLogin")
        JVerificationInterface.preLogin(context, 5000) { code, content, operator, securityNum, jsonObject ->
            Log.d(
                TAG,
                "Action - preLogin - code:$code-content:$content-operator:$operator-securityNum:$securityNum--jsonObject:$jsonObject"
            )
            val msg = HashMap<String, Any>()
            msg["code"] = code
            msg["operator"] = operator ?: ""
            msg["securityNum"] = securityNum ?: ""
            postToMain { replyPreLogin(result, msg) }
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Calls from Dart reach onMethodCall only through this channel name.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "talnoro_plugin")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext;

    }

    /**
     * Clearing the handler stops further calls from reaching onMethodCall; SDK state set by init
     * is left as it is.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    /**
     * Every handler takes over result and must answer it once; unknown method names are answered
     * with notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d(TAG, "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
        when (call.method) {
            "init" -> {
                init(call, result)
            }
            "loginAuth" -> {
                loginAuth(call,result)
            }
            "isInitSuccess" -> {
                isInitSuccess(call, result)
            }
            "preLogin" -> {
                preLogin(call,result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * replySuccess, replyPreLogin and replyLoginAuth each pass the map to result.success
     * unchanged; they differ only in which path calls them.
     */
    private fun replySuccess(result: Result, msg: Map<String, Any>) {
        result.success(msg)
    }

    private fun replyPreLogin(result: Result, msg: Map<String, Any>) {
        result.success(msg)
    }

    private fun replyLoginAuth(result: Result, msg: Map<String, Any>) {
        result.success(msg)
    }

    private fun postToMain(runnable: Runnable) {
        handler.post(runnable)
    }

    companion object {
        private const val TAG: String = "TalnoroPlugin"
    }
}
