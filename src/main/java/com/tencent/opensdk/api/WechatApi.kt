/*
 * Wraps the WeChat open SDK to send authorization, image-share and payment requests, and turns the
 * SDK's asynchronous responses into suspend-function results. init must run first, since every
 * request goes through the lateinit mApi. Each request stores its callback in the single shared
 * mEventHandler and sends through mApi.sendReq, and it reports TYPE_ERROR at once if sending
 * fails. The reply later arrives through WechatHandlerActivity, which calls handleIntent. The SDK
 * then calls onResp, which maps the error code to a WechatData and passes it to whichever handler
 * was stored last.
 */
package com.tencent.opensdk.api

import android.content.Context
import android.util.Log

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

object WechatApi : IWXAPIEventHandler {

    /**
     * Both are set by init; reading either before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApi: IWXAPI
    private lateinit var mAppId: String
    /**
     * One field serves auth, share and pay and is never cleared, so only the most recently stored
     * handler receives responses, and it also receives any later ones.
     */
    private var mEventHandler: EventHandler? = null

    private fun auth(eventHandler: EventHandler) {
        mEventHandler = eventHandler
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "dancefit_wechat_auth"
        // When the request can't be sent, no response will come, so the call ends here.
        if (!mApi.sendReq(req)) eventHandler.onResp(WechatData(TYPE_ERROR))
    }

    fun init(context: Context, appId: String) {
        // registerApp binds the API to appId; mAppId is kept so pay can fill PayReq.appId.
        mApi = WXAPIFactory.createWXAPI(context, appId, true)
        mApi.registerApp(appId)
        mAppId = appId
    }

    fun isAppInstalled(): Boolean = mApi.isWXAppInstalled

    private fun share(req: BaseReq, eventHandler: EventHandler) {
        mEventHandler = eventHandler
        if (!mApi.sendReq(req)) eventHandler.onResp(WechatData(TYPE_ERROR))
    }

    private suspend fun shareSync(req: BaseReq): WechatData {
        return suspendCancellableCoroutine { k ->
            share(req) {
                // isActive is false once the coroutine is cancelled or already resumed, so a late
                // or repeated callback is dropped instead of resuming twice, which would throw.
                if (k.isActive) {
                    k.resume(it)
                }
            }
        }
    }

    /**
     * 协程模式
     * */
    suspend fun share(
        scene: Int,
        shareType: ShareType,
        imageFilePath: String
    ): WechatData {
        // Only IMAGE builds and sends a request; TEXT, URL and WX_MINI_PROGRAM return TYPE_ERROR
        // immediately without storing a handler.
        return when (shareType) {
            ShareType.TEXT -> {
                WechatData(TYPE_ERROR)
            }
            ShareType.IMAGE -> {
                // The decoded image is recompressed to at most 200 * 1024 = 204800 bytes, unless
                // even quality 1 exceeds that.
                val data = fileToByteArray(imageFilePath, 200 * 1024)
                val weChatImage = WXImageObject(data)
                val msg = WXMediaMessage()
                msg.mediaObject = weChatImage
                val req = SendMessageToWX.Req()
                // The transaction is img followed by the current time in milliseconds, so requests
                // sent in different milliseconds get distinct values.
                req.transaction = buildTransaction("img")
                req.message = msg
                req.scene = scene
                shareSync(req)
            }
            ShareType.URL -> {
                WechatData(TYPE_ERROR)
            }
            ShareType.WX_MINI_PROGRAM -> {
                WechatData(TYPE_ERROR)
            }
        }
    }

    /**
     * 微信授权
     * */
    suspend fun auth(): WechatData {
        return suspendCancellableCoroutine { k ->
            auth {
                if (k.isActive) {
                    k.resume(it)
                }
            }
        }
    }

    private fun pay(req: BaseReq, eventHandler: EventHandler) {
        mEventHandler = eventHandler
        if (!mApi.sendReq(req)) eventHandler.onResp(WechatData(TYPE_ERROR))
    }

    /**
     * 协程模式
     * */
    suspend fun pay(
        partnerId: String, prepayId: String,
        packageValue: String, nonceStr: String,
        timeStamp: String, sign: String
    ): WechatData {
        val req = PayReq().apply {
            // Reads mAppId, so init must have run before pay.
            appId = mAppId
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.packageValue = packageValue
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.sign = sign
        }
        return suspendCancellableCoroutine { k ->
            pay(req) {
                if (k.isActive) {
                    k.resume(it)
                }
            }
        }
    }

    /**
     * The sendReq result is ignored and no handler is stored, so this call reports nothing back to
     * its caller.
     */
    fun autoPay(preEntrustWebId: String) {
        val req = WXOpenBusinessWebview.Req().apply {
            businessType = 12
            queryInfo = HashMap<String, String>().apply {
                put("pre_entrustweb_id", preEntrustWebId)
            }
        }
        mApi.sendReq(req)
    }

    fun handleIntent(wechatHandlerActivity: WechatHandlerActivity): Boolean {
        // Passing this makes the SDK deliver the parsed intent to onReq or onResp; the method
        // returns true whatever the intent held.
        mApi.handleIntent(wechatHandlerActivity.intent, this)
        return true
    }

    override fun onReq(baseReq: BaseReq) {
        Log.d("WechatApi", "onReq():${baseReq.transaction}-${baseReq.openId}")
    }

    override fun onResp(baseResp: BaseResp) {
        Log.d("WechatApi", "onResp():${baseResp.type}")
        // Only auth, share and pay responses are mapped; any other response type is just logged.
        when (baseResp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                val result = when (baseResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        // A null code becomes an empty string, so a successful auth result always
                        // carries a non-null code.
                        val code = (baseResp as SendAuth.Resp).code ?: ""
                        WechatData(TYPE_COMPLETE).apply { this.code = code }
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WechatData(TYPE_CANCEL)
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED -> {
                        WechatData(TYPE_ERROR)
                    }
                    else -> {
                        // Codes not listed yield resultType 0, which matches none of TYPE_CANCEL,
                        // TYPE_COMPLETE or TYPE_ERROR.
                        WechatData(0)
                    }
                }.apply {
                    errCode = baseResp.errCode
                    errStr = baseResp.errStr ?: ""
                    transaction = baseResp.transaction ?: ""
                }
                // If no request has stored a handler yet, the response is dropped.
                mEventHandler?.onResp(result)
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                val result = when (baseResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        WechatData(TYPE_COMPLETE)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WechatData(TYPE_CANCEL)
                    }
                    // Here ERR_COMM maps to TYPE_ERROR, while codes such as ERR_SENT_FAILED fall
                    // into the else branch.
                    BaseResp.ErrCode.ERR_COMM -> {
                        WechatData(TYPE_ERROR)
                    }
                    else -> {
                        WechatData(0)
                    }
                }
                mEventHandler?.onResp(result)
            }
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                val result = when (baseResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        WechatData(TYPE_COMPLETE)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WechatData(TYPE_CANCEL)
                    }
                    BaseResp.ErrCode.ERR_COMM -> {
                        WechatData(TYPE_ERROR)
                    }
                    else -> {
                        WechatData(0)
                    }
                }
                mEventHandler?.onResp(result)
            }
        }
    }

    private fun buildTransaction(type: String) = "$type${System.currentTimeMillis()}"
}
