/*
 * Stand-in for the Flutter engine (a host program, not served by any registry): only what this
 * app calls, so that its plugins run under Robolectric. See README.md.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/** The Dart side's end of the engine: its messenger carries the method channels. */
public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
