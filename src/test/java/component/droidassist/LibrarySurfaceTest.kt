/*
 * Calls the static wrappers that rewritten code uses in place of privacy-sensitive and logging
 * platform calls, passing a caller name first. Before consent, set by
 * MethodTransform.PRIVACY_AGREE, the wrappers give empty or placeholder values. After consent they
 * give real ones, depending on the caller, the foreground state and the permissions granted.
 * ByteArrayMediaDataSource's reads are checked too.
 */
package component.droidassist

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.media.MediaPlayer
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import app.media.ByteArrayMediaDataSource
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.util.DataSource
import java.net.NetworkInterface

/** The privacy and log wrappers and ByteArrayMediaDataSource, called as a rewritten caller calls them. */
@RunWith(RobolectricTestRunner::class)
class LibrarySurfaceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pm = app.packageManager
    /**
     * The WifiInfo has a real MAC set, so a wrapper that returns it can be told apart from the
     * placeholder.
     */
    private val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setMacAddress("aa:bb:cc:dd:ee:ff") }
    private val lo = NetworkInterface.getByName("lo")
    private val lm = app.getSystemService(LocationManager::class.java)
    private val tm = app.getSystemService(TelephonyManager::class.java)

    /**
     * Makes this process the only running one, with the given importance, so the wrappers see the
     * app as in front or not.
     */
    private fun foreground(importance: Int) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), null).also { it.importance = importance }))
    }

    @Test
    fun privacyWrappersGiveFallbacksBeforeConsent() {
        MethodTransform.PRIVACY_AGREE = false
        // The first argument is the caller's name; before consent, ANDROID_ID reads as empty and
        // both package lists come back empty.
        assertEquals("", PrivacyApiTransform.getString("owner", app.contentResolver, Settings.Secure.ANDROID_ID))
        assertTrue(PrivacyApiTransform.getInstalledPackages("owner", pm, 0).isEmpty())
        assertTrue(PrivacyApiTransform.getInstalledApplications("owner", pm, 0).isEmpty())
        assertEquals("02:00:00:00:00:00", PrivacyApiTransform.getMacAddress("owner", wifi))
        assertArrayEquals(ByteArray(0), PrivacyApiTransform.getHardwareAddress("owner", lo))
        // Even before consent, a Location for the asked provider comes back rather than null.
        assertEquals("gps", PrivacyApiTransform.getLastKnownLocation("owner", lm, "gps").provider)
        // Asking for another package's info before consent yields this app's own PackageInfo
        // instead.
        assertEquals(app.packageName, PrivacyApiTransform.getPackageInfo("owner", pm, "com.other.app", 0).packageName)
    }

    @Test
    fun privacyWrappersGiveRealValuesAfterConsent() {
        MethodTransform.PRIVACY_AGREE = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id")
        assertEquals("android-id", PrivacyApiTransform.getString("owner", app.contentResolver, Settings.Secure.ANDROID_ID))
        assertEquals(listOf(app.packageName), PrivacyApiTransform.getInstalledPackages("owner", pm, 0).map { it.packageName })
        assertEquals(listOf(app.packageName), PrivacyApiTransform.getInstalledApplications("owner", pm, 0).map { it.packageName })

        foreground(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        // MAC reads need the app in the foreground; a caller named com.game.sdk then gets the real
        // value.
        assertEquals("aa:bb:cc:dd:ee:ff", PrivacyApiTransform.getMacAddress("com.game.sdk", wifi))
        assertArrayEquals(lo.hardwareAddress, PrivacyApiTransform.getHardwareAddress("com.game.sdk", lo))
        // Callers named com.xiaomi.push or com.mi.milink.sdk still get placeholders while the app
        // is in front.
        assertEquals("02:00:00:00:00:00", PrivacyApiTransform.getMacAddress("com.xiaomi.push", wifi))
        assertArrayEquals(ByteArray(0), PrivacyApiTransform.getHardwareAddress("com.mi.milink.sdk", lo))
        // Once the app is cached, even com.game.sdk gets the placeholder.
        foreground(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        assertEquals("02:00:00:00:00:00", PrivacyApiTransform.getMacAddress("com.game.sdk", wifi))

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The device id, IMEI and subscriber id stay empty even with consent and READ_PHONE_STATE
        // granted.
        assertEquals("", PrivacyApiTransform.getDeviceId("owner", tm))
        assertEquals("", PrivacyApiTransform.getImei("owner", tm))
        assertEquals("", PrivacyApiTransform.getSubscriberId("owner", tm))

        val known = Location("gps")
        shadowOf(lm).setLastKnownLocation("gps", known)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // With coarse permission alone, only the provider is checked; the stored Location itself
        // is expected only after fine permission.
        assertEquals("gps", PrivacyApiTransform.getLastKnownLocation("owner", lm, "gps").provider)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertSame(known, PrivacyApiTransform.getLastKnownLocation("owner", lm, "gps"))
    }

    @Test
    fun checkSelfPermissionNeedsEveryPermission() {
        // With no permissions to check the result is true, even for a null Context; a null Context
        // with any permission gives false.
        assertTrue(MethodTransform.checkSelfPermission(null))
        assertFalse(MethodTransform.checkSelfPermission(null as Context?, Manifest.permission.CAMERA))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(MethodTransform.checkSelfPermission(app, Manifest.permission.CAMERA))
        // Every listed permission must be granted; the missing RECORD_AUDIO makes the whole check
        // false.
        assertFalse(MethodTransform.checkSelfPermission(app, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    }

    @Test
    fun logWrappersWriteOnlyThroughPrintln() {
        // Calls that carry the caller argument first are swallowed and return 0, so nothing
        // reaches the log.
        assertEquals(0, LogTransform.d("args", "T", "filtered"))
        assertEquals(0, LogTransform.e("args", "T", "filtered", RuntimeException()))
        assertEquals(0, LogTransform.println("args", Log.WARN, "T", "filtered"))
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty())
        // Only this println, without a caller argument, writes through to Log.
        LogTransform.println(Log.INFO, "T", "written")
        assertEquals(listOf("written"), ShadowLog.getLogsForTag("T").map { it.msg })
    }

    @Test
    fun byteArrayMediaDataSourceServesTheArray() {
        val data = ByteArray(100) { it.toByte() }
        val source = ByteArrayMediaDataSource(data)
        assertEquals(100L, source.size)
        val buffer = ByteArray(10)
        assertEquals(10, source.readAt(20, buffer, 0, 10))
        assertArrayEquals(data.copyOfRange(20, 30), buffer)
        // A read near the end is cut short: from 95, only 5 of the 10 bytes are left.
        assertEquals(5, source.readAt(95, buffer, 0, 10))
        assertArrayEquals(data.copyOfRange(95, 100), buffer.copyOfRange(0, 5))
        // At or past the end, readAt returns -1, the end-of-stream value.
        assertEquals(-1, source.readAt(100, buffer, 0, 10))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo())
        MediaPlayer().setDataSource(source)
    }
}
