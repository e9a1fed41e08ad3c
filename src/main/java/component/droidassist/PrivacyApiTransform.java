/*
 * Wraps privacy-sensitive Android calls: each method first logs its owner or methodHolder string
 * through println, then checks the consent flag and its own gates. Most methods forward to the
 * real API only when consent is set, the target object is non-null and any required permission or
 * SDK range holds. Otherwise they return a default such as an empty string, list or array, a blank
 * Location, or a fixed address string. The installed-app lists and getPackageInfo instead query
 * only this app's own package, and the hardware and MAC address calls also require the app to be
 * in the foreground and an owner outside two package prefixes.
 */
package component.droidassist;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import com.tencent.bugly.bugly_crash.UncaughtExceptionUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class PrivacyApiTransform extends MethodTransform {

    /**
     * Short-circuiting runs the permission check last, only after manager, consent and SDK below Q
     * have passed; any failed gate yields the empty string.
     */
    @RequiresPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
    public static String getDeviceId(String owner, TelephonyManager telephonyManager) {
        println(owner);
        return telephonyManager != null && agreePrivacyPolicy() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkSelfPermission(MethodTransform.getContext(),
                new String[]{"android.permission.READ_PHONE_STATE"}) ? telephonyManager.getDeviceId() : "";
    }

    /**
     * Foreground state is read before any gate, even when networkInterface is null. A
     * SocketException from the real call is printed and becomes the same empty array the gates
     * return.
     */
    public static byte[] getHardwareAddress(String owner, NetworkInterface networkInterface) {
        println(owner);

        try {
            boolean isForeground = UncaughtExceptionUtil.isAppForeground(MethodTransform.getContext());
            return networkInterface != null && agreePrivacyPolicy() && isForeground && !isXiaoMiPackage(owner) ? networkInterface.getHardwareAddress() : new byte[0];
        } catch (SocketException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * The real call runs only for SDK O up to but not including Q, so SDK 30 with the permission
     * granted still returns the empty string.
     */
    @RequiresPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
    public static String getImei(String owner, TelephonyManager tm) {
        println(owner);
        String value = "";
        if(tm != null && agreePrivacyPolicy()) {
            if(!checkSelfPermission(MethodTransform.getContext(),
                    new String[]{"android.permission.READ_PHONE_STATE"})) {
                return "";
            }

            int sdk = Build.VERSION.SDK_INT;
            if(sdk >= Build.VERSION_CODES.O && sdk < Build.VERSION_CODES.Q) {
                value = tm.getImei();
            }
        }

        return value;
    }

    /**
     * With consent the list holds at most this app's own ApplicationInfo, built by the private
     * overload; without consent it is empty.
     */
    public static List<ApplicationInfo> getInstalledApplications(String owner, PackageManager pm,
                                                                 int flags) {
        println(owner);
        return !agreePrivacyPolicy() ? new ArrayList<ApplicationInfo>() : getInstalledApplications(flags);
    }

    /**
     * Same pattern as getInstalledApplications, giving at most this app's own PackageInfo.
     */
    public static List<PackageInfo> getInstalledPackages(String owner, PackageManager pm, int flags) {
        println(owner);
        return !agreePrivacyPolicy() ? new ArrayList<PackageInfo>() : getInstalledPackages(flags);
    }

    /**
     * Both coarse and fine permissions must be granted, so coarse alone still gives a new blank
     * Location for the requested provider.
     */
    @RequiresPermission("android.permission.ACCESS_COARSE_LOCATION")
    public static Location getLastKnownLocation(String owner, LocationManager locationManager,
                                                String knownLocation) {
        println(owner);
        if(locationManager != null && agreePrivacyPolicy()) {
            return !checkSelfPermission(MethodTransform.getContext(),
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"}) ? new Location(knownLocation) :
                    locationManager.getLastKnownLocation(knownLocation);
        } else {
            return new Location(knownLocation);
        }
    }

    /**
     * Reads foreground state first like getHardwareAddress; any failed gate returns the fixed
     * address string instead of null.
     */
    public static String getMacAddress(String owner, WifiInfo wifiInfo) {
        println(owner);
        boolean isForeground = UncaughtExceptionUtil.isAppForeground(MethodTransform.getContext());
        return wifiInfo != null && agreePrivacyPolicy() && isForeground && !isXiaoMiPackage(owner) ?
                wifiInfo.getMacAddress() : "02:00:00:00:00:00";
    }

    /**
     * A null manager gets a fresh PackageInfo with versionCode -1. Without consent the query keeps
     * flags but is redirected to this app's own package; NameNotFoundException from either query
     * propagates.
     */
    public static PackageInfo getPackageInfo(String methodHolder, PackageManager packageManager,
                                                  String packageName, int flags) throws PackageManager.NameNotFoundException {
        println(methodHolder);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.versionCode = -1;
        if(packageManager == null) {
            return packageInfo;
        } else if(!agreePrivacyPolicy()) {
            packageName = MethodTransform.getContext().getPackageName();
            return packageManager.getPackageInfo(packageName, flags);
        } else {
            return packageManager.getPackageInfo(packageName, flags);
        }
    }

    /**
     * Empty list unless the manager is non-null and consent is set.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String methodHolder, ActivityManager activityManager) {
        println(methodHolder);
        return activityManager != null && agreePrivacyPolicy() ? activityManager.getRunningAppProcesses() : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }

    /**
     * maxNum is passed through unchanged once manager and consent gates pass.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(String methodHolder, ActivityManager activityManager, int maxNum) {
        println(methodHolder);
        return activityManager != null && agreePrivacyPolicy() ? activityManager.getRunningTasks(maxNum) : new ArrayList<ActivityManager.RunningTaskInfo>();
    }

    public static String getSSID(String methodHolder, WifiInfo wifiInfo) {
        println(methodHolder);
        return wifiInfo != null && agreePrivacyPolicy() ? wifiInfo.getSSID() : "";
    }

    /**
     * Only consent is checked; resolver and key go straight to Settings.Secure.
     */
    public static String getString(String methodHolder, ContentResolver resolver, String key) {
        println(methodHolder);
        return !agreePrivacyPolicy() ? "" : Settings.Secure.getString(resolver, key);
    }

    /**
     * Same four gates as the one-argument getDeviceId.
     */
    @RequiresPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
    public static String getSubscriberId(String methodHolder,
                                              TelephonyManager telephonyManager) {
        println(methodHolder);
        return telephonyManager != null && agreePrivacyPolicy() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkSelfPermission(MethodTransform.getContext(),
                new String[]{"android.permission.READ_PHONE_STATE"}) ? telephonyManager.getSubscriberId() : "";
    }

    /**
     * Same gates as the one-argument getDeviceId, passing slotIndex to the slot-specific call.
     */
    @RequiresPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
    public static String getDeviceId(String owner, TelephonyManager telephonyManager, int slotIndex) {
        println(owner);
        return telephonyManager != null && agreePrivacyPolicy() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkSelfPermission(MethodTransform.getContext(),
                new String[]{"android.permission.READ_PHONE_STATE"}) ? telephonyManager.getDeviceId(slotIndex) : "";
    }

    /**
     * Same gates and O-to-below-Q range as the one-argument getImei.
     */
    @RequiresPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
    public static String getImei(String owner, TelephonyManager tm, int slotIndex) {
        println(owner);
        String value = "";
        if(tm != null && agreePrivacyPolicy()) {
            if(!checkSelfPermission(MethodTransform.getContext(),
                    new String[]{"android.permission.READ_PHONE_STATE"})) {
                return "";
            }

            int sdk = Build.VERSION.SDK_INT;
            if(sdk >= Build.VERSION_CODES.O && sdk < Build.VERSION_CODES.Q) {
                value = tm.getImei(slotIndex);
            }
        }

        return value;
    }

    private static boolean isXiaoMiPackage(String owner) {
        // Plain substring test, so any owner containing either prefix matches; owner must be
        // non-null when this is reached.
        return owner.contains("com.mi.milink") || owner.contains("com.xiaomi");
    }

    /**
     * Any exception is printed and leaves the list empty, so callers get zero or one entry.
     */
    private static List<ApplicationInfo> getInstalledApplications(int flags) {
        ArrayList<ApplicationInfo> list = new ArrayList<>();

        try {
            list.add(MethodTransform.getContext().getPackageManager().getApplicationInfo(MethodTransform.getContext().getPackageName(), flags));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same zero-or-one-entry rule as the ApplicationInfo helper.
     */
    private static List<PackageInfo> getInstalledPackages(int flags) {
        ArrayList<PackageInfo> list = new ArrayList<>();

        try {
            list.add(MethodTransform.getContext().getPackageManager().getPackageInfo(MethodTransform.getContext().getPackageName(), flags));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
