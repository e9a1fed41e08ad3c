package com.sollatra.stretch;

public final class R {
    /**
     * Resource id constants; each value must match the id in the packaged resources.
     */
    public static final class drawable {
        public static int launch_background = 2131165278;
    }

    /**
     * Launcher icon resource id; must match the packaged mipmap resource id.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
    }

    /**
     * Theme resource ids; values must match ids assigned to packaged styles.
     */
    public static final class style {
        public static int LaunchTheme = 2131689636;
        public static int NormalTheme = 2131689637;
    }

    /**
     * XML resource ids; values must match ids assigned to packaged XML resources.
     */
    public static final class xml {
        public static int file_paths = 2131820544;
        public static int network_security_config = 2131820547;
    }
}
