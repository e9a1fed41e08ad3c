/*
 * Stand-in for the Flutter engine (a host program, not served by any registry): only what this
 * app calls, so that its plugins run under Robolectric. See README.md.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Does the host's part: creates the engine, attaches it to this activity, lets the app configure
 * it, and cleans it up and destroys it when the activity is destroyed.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(flutterEngine);
        flutterEngine.destroy();
        super.onDestroy();
    }

    /** Public here (protected in Flutter) so that the start and the tests reach the engine. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Registers the app's plugins through its GeneratedPluginRegistrant, as Flutter does. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            // A missing or failing registrant stops the activity's creation here, whereas
            // Flutter's own activity logs the error and carries on.
            throw new IllegalStateException("GeneratedPluginRegistrant.registerWith failed", e);
        }
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }
}
