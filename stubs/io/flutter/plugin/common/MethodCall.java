/*
 * Stand-in for the Flutter engine (a host program, not served by any registry): only what this
 * app calls, so that its plugins run under Robolectric. See README.md.
 */
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: a method name and its arguments (a Map, or null). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there are no arguments or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Only Map arguments are read here; Flutter's MethodCall also reads JSONObject arguments.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
