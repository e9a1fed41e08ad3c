package com.sollatra.stretch;

/**
 * Resource id constants; each value must match the id in the packaged resources.
 */
public final class R$drawable {
    public static int launch_background = 2131165278;
}
