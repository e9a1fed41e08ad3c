package com.sollatra.stretch;

/**
 * XML resource ids; values must match ids assigned to packaged XML resources.
 */
public final class R$xml {
    public static int file_paths = 2131820544;
    public static int network_security_config = 2131820547;
}
