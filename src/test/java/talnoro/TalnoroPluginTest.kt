/*
 * Robolectric tests that drive the talnoro_plugin method channel through call() on whatever
 * launch() returns, checking each reply's value and, for preLogin and loginAuth, that the reply
 * arrives on the main thread. Two tests set the shadow TelephonyManager's SIM state first, because
 * checkVerifyEnable is true only for a ready SIM.
 */
package talnoro

import android.telephony.TelephonyManager
import com.sollatra.stretch.AppStart.Companion.call
import com.sollatra.stretch.AppStart.Companion.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The "talnoro_plugin" channel (one-click login) on the JVerification stand-in. */
@RunWith(RobolectricTestRunner::class)
class TalnoroPluginTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own launch() result.
     */
    private val activity = launch()

    private fun simState(state: Int) {
        // Sets the SIM state on Robolectric's shadow of the application's TelephonyManager, which
        // checkVerifyEnable reads.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setSimState(state)
    }

    @Test
    fun initRepliesWithPreLoginOnlyWhenVerificationIsAvailable() {
        simState(TelephonyManager.SIM_STATE_ABSENT)
        // With no SIM, verification is unavailable, so init replies with an empty map even with
        // debug on.
        assertEquals(emptyMap<String, Any>(), call(activity, "talnoro_plugin", "init", mapOf("debug" to true, "appKey" to "key")).value)
        simState(TelephonyManager.SIM_STATE_READY)
        val reply = call(activity, "talnoro_plugin", "init", mapOf("appKey" to "key")).value as Map<*, *>
        // With a ready SIM the same call replies with the pre-login fields instead.
        assertEquals(setOf("code", "operator", "securityNum"), reply.keys)
    }

    @Test
    fun isInitSuccessFollowsTheAppKey() {
        call(activity, "talnoro_plugin", "init", mapOf("appKey" to "key"))
        assertEquals(true, call(activity, "talnoro_plugin", "isInitSuccess").value)
        // With no appKey, the flag must drop back to false after a successful init.
        call(activity, "talnoro_plugin", "init", emptyMap<String, Any>())
        assertEquals(false, call(activity, "talnoro_plugin", "isInitSuccess").value)
    }

    @Test
    fun preLoginRepliesOnTheMainThread() {
        val reply = call(activity, "talnoro_plugin", "preLogin")
        // The JVerification callbacks come from another thread, so this checks that the plugin
        // moves the reply back to the main thread.
        assertTrue(reply.onMainThread)
        // Only non-null values count: these three must be set, and any other key must hold null.
        assertEquals(setOf("code", "operator", "securityNum"), (reply.value as Map<*, *>).filterValues { it != null }.keys)
    }

    @Test
    fun loginAuthRepliesOnTheMainThread() {
        val reply = call(activity, "talnoro_plugin", "loginAuth")
        assertTrue(reply.onMainThread)
        assertEquals(setOf("code", "operator", "content"), (reply.value as Map<*, *>).filterValues { it != null }.keys)
    }
}
