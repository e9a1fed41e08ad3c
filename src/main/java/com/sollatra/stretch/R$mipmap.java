package com.sollatra.stretch;

/**
 * Launcher icon resource id; must match the packaged mipmap resource id.
 */
public final class R$mipmap {
    public static int ic_launcher = 2131558400;
}
