/*
 * Publishes the base context as AppCompanion.appContext in attachBaseContext, before onCreate
 * runs; reading it earlier throws UninitializedPropertyAccessException.
 */
package com.sollatra.stretch

import android.app.Application
import android.content.Context

class App: Application() {

    companion object AppCompanion {
        lateinit var appContext: Context
    }

    override fun attachBaseContext(base: Context) {
        AppCompanion.appContext = base
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
    }
}
