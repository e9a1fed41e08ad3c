package com.sollatra.stretch;

/**
 * Theme resource ids; values must match ids assigned to packaged styles.
 */
public final class R$style {
    public static int LaunchTheme = 2131689636;
    public static int NormalTheme = 2131689637;
}
