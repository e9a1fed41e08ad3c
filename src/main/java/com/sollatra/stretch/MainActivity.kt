/*
 * Ties one VelreDexPlugin instance to the Flutter engine's lifecycle. The instance is created
 * lazily, attached with the activity and binary messenger when the engine is configured, and
 * detached after the superclass cleanup.
 */
package com.sollatra.stretch

import velredex.VelreDexPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    private val velreDexPlugin by lazy {
        VelreDexPlugin()
    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine)
        velreDexPlugin.detachFromEngine()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        velreDexPlugin.attachToEngine(this, flutterEngine.dartExecutor.binaryMessenger)

    }
}
