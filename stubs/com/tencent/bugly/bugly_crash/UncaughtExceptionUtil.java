/*
 * Replacement for the bugly_crash Flutter plugin's Android class (not served by any registry):
 * only isAppForeground, which component.droidassist.PrivacyApiTransform calls. See README.md.
 */
package com.tencent.bugly.bugly_crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class UncaughtExceptionUtil {
    /** True when ActivityManager lists this app's own process with foreground importance. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
