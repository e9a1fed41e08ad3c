/*
 * Checks the wechat_plugin channel with no WeChat installed, and then with WechatApi's mApi field
 * swapped by reflection for a proxy that accepts every request. Once a request is accepted, the
 * reply waits for WeChat's answer. answered plays that answer by calling WechatApi.onResp on every
 * polling round, and the tests map each errCode to a resultType. Image compression for sharing is
 * checked too, as are the entry activities, which finish at once.
 */
package com.tencent.opensdk.api

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import com.sollatra.stretch.AppStart.Companion.call
import com.sollatra.stretch.AppStart.Companion.launch
import com.sollatra.stretch.MainActivity
import com.sollatra.stretch.wxapi.WXEntryActivity
import com.sollatra.stretch.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.reflect.Proxy
import java.util.Random

/** The "wechat_plugin" channel and WeChat's answers. A test plays WeChat through WechatApi.onResp. */
@RunWith(RobolectricTestRunner::class)
class WechatPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = launch()

    /**
     * Reaches a private field of the WechatApi object by reflection, to set or check state the
     * channel does not expose.
     */
    private fun field(name: String) = WechatApi::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun init(appId: String = "wx-test") = call(activity, "wechat_plugin", "init", mapOf("appId" to appId))

    /** The reply's resultType; no WeChat is installed here, so the SDK sends no request. */
    private fun resultType(method: String, args: Map<String, Any> = emptyMap()): Any? =
        (call(activity, "wechat_plugin", method, args).value as? Map<*, *>)?.get("resultType")

    /** From here on WeChat takes every request, as an installed WeChat would. */
    private fun wechatTakesRequests() =
        field("mApi").set(WechatApi, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, _, _ -> true })

    /** Calls, then answers as WeChat would until the reply arrives on the main thread; the reply's resultType. */
    private fun answered(method: String, args: Map<String, Any>, resp: BaseResp): Any? {
        // onResp is repeated every round, so it still lands after the plugin has sent its request
        // and begun waiting.
        val reply = call(activity, "wechat_plugin", method, args, poke = { WechatApi.onResp(resp) })
        assertTrue(reply.onMainThread)
        return (reply.value as Map<*, *>)["resultType"]
    }

    @Test
    fun initKeepsTheAppIdAndIsAppInstalledIsFalse() {
        assertEquals(true, init("wx-a").value)
        assertEquals("wx-a", field("mAppId").get(WechatApi))
        assertEquals(false, call(activity, "wechat_plugin", "isAppInstalled").value)
    }

    @Test
    fun authRepliesWithWechatsAnswer() {
        init()
        // Before wechatTakesRequests, the SDK refuses because WeChat is not installed, and the
        // reply is 3 at once.
        assertEquals(3, resultType("auth"))
        wechatTakesRequests()
        val ok = SendAuth.Resp().apply { errCode = ErrCode.ERR_OK; code = "auth-code"; transaction = "t1" }
        val reply = call(activity, "wechat_plugin", "auth", poke = { WechatApi.onResp(ok) }).value as Map<*, *>
        // A successful auth replies 2 with WeChat's code, errCode, errStr (empty when unset) and
        // transaction.
        assertEquals(mapOf("resultType" to 2, "code" to "auth-code", "errCode" to 0, "errStr" to "", "transaction" to "t1"), reply)
        // For auth, cancel maps to 1, denied and send failure map to 3, and any other code, such
        // as ERR_COMM, maps to 0.
        for ((errCode, type) in listOf(ErrCode.ERR_USER_CANCEL to 1, ErrCode.ERR_AUTH_DENIED to 3, ErrCode.ERR_SENT_FAILED to 3, ErrCode.ERR_COMM to 0)) {
            assertEquals(type, answered("auth", emptyMap(), SendAuth.Resp().apply { this.errCode = errCode }))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareSendsACompressedImageAndRepliesWithWechatsAnswer() {
        init()
        val random = Random(1)
        // Random opaque pixels compress badly, so the uncapped result exceeds 200 KB while the
        // capped call must shrink to fit.
        val bitmap = Bitmap.createBitmap(IntArray(512 * 512) { random.nextInt() or -0x1000000 }, 512, 512, Bitmap.Config.ARGB_8888)
        assertTrue(bitmapToByteArray(bitmap, Int.MAX_VALUE).size > 200 * 1024)
        assertTrue(bitmapToByteArray(bitmap, 200 * 1024).size <= 200 * 1024)
        val file = File(app.cacheDir, "share.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = mapOf("sharePlatform" to 1, "shareType" to ShareType.IMAGE.value, "imageFilePath" to file.path)
        assertEquals(3, resultType("share", image))
        wechatTakesRequests()
        assertEquals(2, answered("share", image, SendMessageToWX.Resp().apply { errCode = ErrCode.ERR_OK }))
        // Text, URL and mini-program shares that lack their other fields reply 3, even though
        // WeChat now accepts requests.
        for (type in listOf(ShareType.TEXT, ShareType.URL, ShareType.WX_MINI_PROGRAM)) {
            assertEquals(mapOf("resultType" to 3), call(activity, "wechat_plugin", "share", mapOf("shareType" to type.value)).value)
        }
        // Unknown platform and type codes reply 3, while intToSharePlatform maps the unknown 9 to
        // WECHAT.
        assertEquals(mapOf("resultType" to 3), call(activity, "wechat_plugin", "share", mapOf("sharePlatform" to 9, "shareType" to 9)).value)
        assertEquals(SharePlatform.WECHAT, intToSharePlatform(9))
    }

    @Test
    fun payRepliesWithWechatsAnswer() {
        init()
        val order = mapOf("partnerId" to "p", "prepayId" to "pp", "packageValue" to "Sign=WXPay", "nonceStr" to "n", "timeStamp" to "1", "sign" to "s")
        assertEquals(3, resultType("pay", order))
        wechatTakesRequests()
        // For pay, ERR_OK is 2, cancel is 1, ERR_COMM is 3 and any other code is 0, a different
        // mapping from auth.
        for ((errCode, type) in listOf(ErrCode.ERR_OK to 2, ErrCode.ERR_USER_CANCEL to 1, ErrCode.ERR_COMM to 3, ErrCode.ERR_UNSUPPORT to 0)) {
            assertEquals(type, answered("pay", order, PayResp().apply { this.errCode = errCode }))
        }
    }

    @Test
    fun autoPaySendsItsRequestAndReplies() {
        init()
        val reply = call(activity, "wechat_plugin", "autoPay", mapOf("preEntrustWebId" to "entrust-1"))
        // This only checks that a reply arrives on the main thread, not what it holds.
        assertTrue(reply.arrived && reply.onMainThread)
    }

    @Test
    fun entryActivitiesHandTheIntentToWechatApiOrOpenTheApp() {
        // With mApi cleared, WXPayEntryActivity cannot pass the intent on, so it opens
        // MainActivity and finishes.
        field("mApi").set(WechatApi, null)
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).create().get().isFinishing)
        assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(app).nextStartedActivity.component)
        init()
        // After init sets mApi, WXEntryActivity hands the intent over and finishes without
        // starting anything.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).create().get().isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
