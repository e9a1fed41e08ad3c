/*
 * Stand-in for the Flutter engine (a host program, not served by any registry): only what this
 * app calls, so that its plugins run under Robolectric. See README.md.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
