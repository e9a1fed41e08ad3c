/*
 * Stand-in for the Flutter engine (a host program, not served by any registry): only what this
 * app calls, so that its plugins run under Robolectric. See README.md.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        FlutterPluginBinding(Context applicationContext, FlutterEngine engine) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = engine.getDartExecutor().getBinaryMessenger();
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
