/*
 * Stand-in for the JVerification one-click login SDK (a sign-in service; not served by any
 * registry): only what talnoro.TalnoroPlugin calls. It lets the code run and never signs anyone
 * in. See README.md and the codes in JVerificationInterface.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The stand-in's own codes: INIT_SUCCESS 8000 (init with a non-empty app key), INIT_FAILED 8004
 * (empty app key), PRE_LOGIN_FAILED 7001 and LOGIN_AUTH_FAILED 6001 (no carrier gateway here).
 * Every callback comes from another thread, as the network SDK's do.
 */
public final class JVerificationInterface {
    public static final int INIT_SUCCESS = 8000;
    public static final int INIT_FAILED = 8004;
    public static final int PRE_LOGIN_FAILED = 7001;
    public static final int LOGIN_AUTH_FAILED = 6001;

    private static volatile boolean initSuccess;

    private JVerificationInterface() {
    }

    /**
     * Ignores the flag here; JVerification's own setDebugMode switches its debug logging on or
     * off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, int timeout, JVerificationConfig config, RequestCallback<String> callback) {
        boolean success = !config.appKey.isEmpty();
        initSuccess = success;
        new Thread(() -> callback.onResult(success ? INIT_SUCCESS : INIT_FAILED,
                success ? "init success" : "appKey is empty")).start();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** True only while the device reports a ready SIM. */
    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        new Thread(() -> listener.onResult(PRE_LOGIN_FAILED, "", "", "", null)).start();
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        new Thread(() -> listener.onResult(LOGIN_AUTH_FAILED, "", "", null)).start();
    }
}
