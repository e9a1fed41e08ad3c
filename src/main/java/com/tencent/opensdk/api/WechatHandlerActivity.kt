/*
 * WeChat opens this activity with its response. The activity passes the intent to WechatApi and
 * then finishes at once. If handling throws, it starts the app's launch activity instead.
 */
package com.tencent.opensdk.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

open class WechatHandlerActivity : Activity() {

    companion object {
        const val TAG = "WechatHandlerActivity"
    }

    private fun gotoLaunch() {
        try {
            Log.d(TAG, "gotoLaunch--packageName:$packageName")
            // This may be null when the package has no launcher entry; startActivity then throws,
            // and the catch absorbs it.
            val launch: Intent? = packageManager.getLaunchIntentForPackage(packageName)
            startActivity(launch)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Log.d(TAG, "onCreate")
            WechatApi.handleIntent(this)
        } catch (th: Throwable) {
            th.printStackTrace()
            Log.d(TAG, "onCreate--th:$th")
            gotoLaunch()
        }
        finish()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, because handleIntent reads this.intent and would otherwise
        // process the old one.
        setIntent(intent)
        try {
            Log.d(TAG, "onNewIntent")
            WechatApi.handleIntent(this)
        } catch (th: Throwable) {
            th.printStackTrace()
            Log.d(TAG, "onNewIntent--th:$th")
            gotoLaunch()
        }
        finish()
    }
}
