/*
 * Stand-in for the Flutter engine (a host program, not served by any registry): only what this
 * app calls, so that its plugins run under Robolectric. See README.md.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
