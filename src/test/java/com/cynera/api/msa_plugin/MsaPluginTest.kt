/*
 * Checks that msa_plugin's getOaid replies with an empty OAID here, on the main thread, and that
 * an unknown method gets notImplemented.
 */
package com.cynera.api.msa_plugin

import com.sollatra.stretch.AppStart.Companion.call
import com.sollatra.stretch.AppStart.Companion.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "msa_plugin" getOaid. */
@RunWith(RobolectricTestRunner::class)
class MsaPluginTest {
    @Test
    fun getOaidRepliesOnTheMainThread() {
        val activity = launch()
        val reply = call(activity, "msa_plugin", "getOaid")
        assertEquals("", reply.value)
        // Reply.success records the thread, so this checks the thread the plugin answered on.
        assertTrue(reply.onMainThread)
        assertTrue(call(activity, "msa_plugin", "getAaid").notImplemented)
    }
}
