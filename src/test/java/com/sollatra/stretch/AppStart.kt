/*
 * Holds the shared harness. launch builds a resumed MainActivity, and call sends a MethodCall over
 * the engine's binary messenger, pumping the main looper until Reply records an answer.
 * installActivity makes a URI scheme resolvable, and start runs scripted calls through the same
 * path.
 */
package com.sollatra.stretch

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches the app under Robolectric (App, then MainActivity created and resumed) and
 * plays the Dart side, handing it the calls in -Dcalls ("channel method {json}; ..."). Prints each
 * reply and each activity that the call started. Left out of the plain test run; the tests use its
 * helpers.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launch()
        // Calls are split on semicolons and blanks are dropped. Each call splits on whitespace
        // into at most three parts, so its JSON may hold spaces, as in app_pipeline
        // setKeepScreenOn {"open": true}.
        for (line in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val parts = line.split(Regex("\\s+"), 3)
            // A call with no JSON gets an empty map as its arguments, not null.
            val args = fromJson(JSONObject(parts.getOrElse(2) { "{}" }))
            val reply = call(activity, parts[0], parts[1], args)
            println("$line -> " + when {
                reply.notImplemented -> "not implemented"
                reply.arrived -> "${reply.value}"
                else -> "no reply within ${WAIT_MS / 1000} s"
            })
            // Drains every started intent so the next call's output starts clean; the sequence
            // ends at the first null.
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.forEach {
                println("  started: action=${it.action} data=${it.data} type=${it.type} package=${it.`package`} component=${it.component}")
            }
        }
    }

    /** The Dart side's view of one call's answer. */
    class Reply : MethodChannel.Result {
        /**
         * These fields are volatile because a plugin may answer from another thread while call
         * polls them from the test thread.
         */
        @Volatile var arrived = false
        @Volatile var notImplemented = false
        @Volatile var value: Any? = null
        @Volatile var onMainThread = false

        override fun success(result: Any?) {
            value = result
            // This is set before arrived, so a reader that sees arrived also sees this flag.
            onMainThread = Looper.myLooper() == Looper.getMainLooper()
            arrived = true
        }

        override fun notImplemented() {
            notImplemented = true
            arrived = true
        }
    }

    companion object {
        const val WAIT_MS = 5000L

        fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        /**
         * Hands a Dart-side call to the channel and idles the main looper until the reply arrives
         * or waitMs pass; poke runs on each round (a test plays WeChat's answer there).
         */
        fun call(activity: MainActivity, channel: String, method: String, args: Any? = null,
                 waitMs: Long = WAIT_MS, poke: () -> Unit = {}): Reply {
            val reply = Reply()
            activity.getFlutterEngine().dartExecutor.binaryMessenger.send(channel, MethodCall(method, args), reply)
            val end = System.currentTimeMillis() + waitMs
            // Each round runs queued main-thread work, lets poke play the other side and sleeps 10
            // ms so replies from other threads can land, within waitMs overall.
            while (!reply.arrived && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                poke()
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
            return reply
        }

        /** Installs an activity that views URIs of the scheme, as an app of that package would. */
        fun installActivity(packageName: String, scheme: String) {
            val component = ComponentName(packageName, "$packageName.Main")
            val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            pm.addActivityIfNotPresent(component)
            // The DEFAULT category is needed for this filter to match an implicit startActivity.
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }

        /**
         * Turns org.json values into Kotlin maps, lists and null, so the codec gets the types a
         * Dart call would send.
         */
        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
