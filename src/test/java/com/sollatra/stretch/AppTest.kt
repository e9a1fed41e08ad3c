/*
 * Checks MainActivity's start: App sets its context, every plugin channel answers, and
 * app_pipeline stops answering once the activity is destroyed. The other tests cover
 * app_pipeline's methods one by one.
 */
package com.sollatra.stretch

import android.view.WindowManager
import com.sollatra.stretch.AppStart.Companion.call
import com.sollatra.stretch.AppStart.Companion.launch
import component.droidassist.MethodTransform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start and the "app_pipeline" channel. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startRegistersEveryChannelAndCleanUpDetachesAppPipeline() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertNotNull(App.appContext)
        for ((channel, method) in listOf("app_pipeline" to "getDeviceId", "machine_plugin" to "marketAppName",
                "msa_plugin" to "getOaid", "talent_plugin" to "isAppInstalled", "talnoro_plugin" to "isInitSuccess")) {
            val reply = call(activity, channel, method)
            // Passing the channel as the message names the channel that failed.
            assertTrue(channel, reply.arrived && !reply.notImplemented)
        }
        // wechat_plugin is checked on its own because init needs an appId and must reply true.
        assertEquals(true, call(activity, "wechat_plugin", "init", mapOf("appId" to "wx-start")).value)
        assertTrue(call(activity, "app_pipeline", "noSuchMethod").notImplemented)
        controller.pause().stop().destroy()
        // After destroy, app_pipeline no longer handles getDeviceId, so the reply is
        // notImplemented rather than an id.
        assertTrue(call(activity, "app_pipeline", "getDeviceId").notImplemented)
    }

    @Test
    fun getDeviceIdIsKept() {
        val activity = launch()
        val id = call(activity, "app_pipeline", "getDeviceId").value as String
        assertTrue(id.isNotEmpty())
        // The second call must match the first, so the id is stored rather than made on each call.
        assertEquals(id, call(activity, "app_pipeline", "getDeviceId").value)
    }

    @Test
    fun getDeviceInfoHasSevenEntries() {
        val info = call(launch(), "app_pipeline", "getDeviceInfo").value as Map<*, *>
        assertEquals(setOf("platformVersion", "appVersion", "supportedAbis", "appChannel", "name", "host", "port"), info.keys)
        assertFalse(info.values.contains(null))
        // appChannel comes back as the string 1000001 in this build.
        assertEquals("1000001", info["appChannel"])
    }

    @Test
    fun agreePrivacyPolicySetsConsent() {
        // The flag is reset first because it is static, and other tests may have left it true.
        MethodTransform.PRIVACY_AGREE = false
        assertEquals(0, call(launch(), "app_pipeline", "agreePrivacyPolicy").value)
        assertTrue(MethodTransform.PRIVACY_AGREE)
    }

    @Test
    fun setKeepScreenOnSetsAndClearsTheFlag() {
        val activity = launch()
        fun kept() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        assertEquals(0, call(activity, "app_pipeline", "setKeepScreenOn", mapOf("open" to true)).value)
        assertTrue(kept())
        call(activity, "app_pipeline", "setKeepScreenOn", mapOf("open" to false))
        assertFalse(kept())
        call(activity, "app_pipeline", "setKeepScreenOn", mapOf("open" to true))
        // A call without open counts as false and clears the flag set just before.
        call(activity, "app_pipeline", "setKeepScreenOn", emptyMap<String, Any>())
        assertFalse(kept())
    }
}
