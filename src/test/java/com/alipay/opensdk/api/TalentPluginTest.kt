/*
 * Checks the talent_plugin channel and PayResult. Most calls go through a launched MainActivity.
 * withoutActivity builds a bare engine with no activity, to show the plugin then replies with
 * failure. Its attach hook lets a test feed activity lifecycle events to the plugin before the
 * call.
 */
package com.alipay.opensdk.api

import android.app.Activity
import android.content.Intent
import com.sollatra.stretch.AppStart
import com.sollatra.stretch.AppStart.Companion.call
import com.sollatra.stretch.AppStart.Companion.installActivity
import com.sollatra.stretch.AppStart.Companion.launch
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payment.PayResult

/** The "talent_plugin" channel (Alipay) and PayResult. */
@RunWith(RobolectricTestRunner::class)
class TalentPluginTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The reply of a plugin on an engine that has no activity; attach may hand the plugin one. */
    private fun withoutActivity(method: String, info: String, attach: (TalentPlugin) -> Unit = {}): Any? {
        val engine = FlutterEngine(app)
        val plugin = TalentPlugin()
        engine.plugins.add(plugin)
        attach(plugin)
        val reply = AppStart.Reply()
        engine.dartExecutor.binaryMessenger.send("talent_plugin", MethodCall(method, mapOf("info" to info)), reply)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return reply.value
    }

    @Test
    fun recruitIsUnpaidHere() {
        // Even with an activity, recruit replies resultType 3 here; the 20000 ms wait leaves the
        // call time to finish.
        assertEquals(mapOf("resultType" to 3), call(launch(), "talent_plugin", "recruit", mapOf("info" to "app_id=1&sign=x"), 20000).value)
        assertEquals(mapOf("resultType" to 3), withoutActivity("recruit", "app_id=1"))
    }

    @Test
    fun payResultReadsResultStatus() {
        // A null status builds an empty map, standing for a result with no resultStatus key.
        fun of(status: String?) = PayResult(if (status == null) emptyMap() else mapOf("resultStatus" to status))
        assertTrue(of("9000").isSuccess())
        assertTrue(of("8000").isProcessing() && of("6004").isProcessing())
        for (other in listOf("4000", null)) {
            assertFalse(of(other).isSuccess() || of(other).isProcessing())
        }
        assertFalse(of("9000").isProcessing())
    }

    @Test
    fun autoRecruitOpensTheLink() {
        val activity = launch()
        // resultType 2 comes back once an ACTION_VIEW intent for the link has been started from
        // the activity.
        assertEquals(mapOf("resultType" to 2), call(activity, "talent_plugin", "autoRecruit", mapOf("info" to "https://pay.example/x")).value)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://pay.example/x", started.dataString)
        // With activity checks on and nothing installed to view https links, the intent cannot
        // resolve and the reply becomes 3.
        shadowOf(app).checkActivities(true)
        assertEquals(mapOf("resultType" to 3), call(activity, "talent_plugin", "autoRecruit", mapOf("info" to "https://pay.example/x")).value)
        assertEquals(mapOf("resultType" to 3), withoutActivity("autoRecruit", "https://pay.example/x"))
    }

    @Test
    fun afterAConfigChangeTheNewActivityOpensTheLink() {
        var opened: Intent? = null
        val recreated = object : Activity() {
            override fun startActivity(intent: Intent) { opened = intent }
        }
        // The link opens through the activity bound last, after the config-change detach and
        // reattach, not through the first one.
        assertEquals(mapOf("resultType" to 2), withoutActivity("autoRecruit", "https://pay.example/x") {
            it.onAttachedToActivity(ActivityPluginBinding(launch()))
            it.onDetachedFromActivityForConfigChanges()
            it.onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        })
        assertEquals("https://pay.example/x", opened?.dataString)
    }

    @Test
    fun isAppInstalledFollowsTheAlipaysScheme() {
        val activity = launch()
        // This stays false until some package resolves an alipays: view intent; the package name
        // only matters to installActivity.
        assertEquals(false, call(activity, "talent_plugin", "isAppInstalled").value)
        installActivity("com.eg.android.AlipayGphone", "alipays")
        assertEquals(true, call(activity, "talent_plugin", "isAppInstalled").value)
    }
}
