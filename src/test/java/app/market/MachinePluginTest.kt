/*
 * Checks, under Robolectric, the machine_plugin channel through AppStart's call helper on a
 * launched MainActivity. It covers which store package launchMarket targets for each manufacturer
 * and its fallback when the maker is unknown. It also covers how huaweiBackhaul turns a row from
 * Huawei's provider into a map, and that appInstall hands an APK to the installer through the
 * FileProvider. HuaweiStore keeps what it was queried with in companion fields.
 */
package app.market

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.sollatra.stretch.AppStart.Companion.call
import com.sollatra.stretch.AppStart.Companion.installActivity
import com.sollatra.stretch.AppStart.Companion.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.io.File

/** The "machine_plugin" channel. */
@RunWith(RobolectricTestRunner::class)
class MachinePluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = launch()

    /**
     * Pops the next started Intent, or null when nothing was started since the last pop, so each
     * assertion sees only its own call's start.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * launchMarket replies 0 in every case here; the result is the activity that call started, or
     * null when it started none.
     */
    private fun launchMarket(args: Map<String, Any>): Intent? {
        assertEquals(0, call(activity, "machine_plugin", "launchMarket", args).value)
        return started()
    }

    @Test
    fun marketAppName() {
        assertEquals("应用商店", call(activity, "machine_plugin", "marketAppName").value)
    }

    @Test
    fun launchMarketOpensTheMakersStore() {
        // The manufacturer match ignores case: HUAWEI, honor, Xiaomi, oppo and VIVO each select
        // their own store package.
        ShadowBuild.setManufacturer("HUAWEI")
        val intent = launchMarket(mapOf("packageName" to "com.game"))!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.game", intent.dataString)
        assertEquals("com.huawei.appmarket", intent.`package`)
        for ((maker, store) in listOf("honor" to "com.hihonor.appmarket", "Xiaomi" to "com.xiaomi.market",
                "oppo" to "com.oppo.market", "VIVO" to "com.bbk.appstore")) {
            ShadowBuild.setManufacturer(maker)
            assertEquals(store, launchMarket(mapOf("packageName" to "com.game"))!!.`package`)
        }
        // With no packageName argument, the id in the URI is left empty rather than the call
        // failing.
        assertEquals("market://details?id=", launchMarket(emptyMap())!!.dataString)
    }

    @Test
    fun launchMarketOnOtherMakersTriesEachStoreThenFallsBack() {
        ShadowBuild.setManufacturer("Google")
        // With activity checks on, an intent that nothing resolves is not recorded as started, so
        // null here means no store could take it.
        shadowOf(app).checkActivities(true)
        assertNull(launchMarket(mapOf("packageName" to "com.game")))
        // When no known store is installed, any app that views market: URIs is used, launched by
        // its explicit component.
        installActivity("com.other.store", "market")
        assertEquals(ComponentName("com.other.store", "com.other.store.Main"),
            launchMarket(mapOf("packageName" to "com.game"))!!.component)
        // Once com.baidu.appsearch is installed it is preferred over the generic market app.
        installActivity("com.baidu.appsearch", "market")
        assertEquals("com.baidu.appsearch", launchMarket(mapOf("packageName" to "com.game"))!!.`package`)
    }

    @Test
    fun huaweiBackhaulReadsTheStoresRow() {
        assertEquals(mapOf("backhaul" to false, "trackId" to "", "enterAppGalleryTime" to "", "installedFinishTime" to ""),
            call(activity, "machine_plugin", "huaweiBackhaul", mapOf("packageName" to "com.game")).value)
        Robolectric.setupContentProvider(HuaweiStore::class.java, "com.huawei.appmarket.commondata")
        // With five columns, column 0 is a referrer, 1 and 2 are the two times and 4 is the
        // trackId; column 3 never reaches the reply.
        HuaweiStore.row = arrayOf("ref", "t1", "t2", "c3", "track")
        assertEquals(mapOf("backhaul" to true, "trackId" to "track", "enterAppGalleryTime" to "t1", "installedFinishTime" to "t2"),
            call(activity, "machine_plugin", "huaweiBackhaul", mapOf("packageName" to "com.game")).value)
        assertArrayEquals(arrayOf("com.game"), HuaweiStore.selectionArgs)
        assertTrue(HuaweiStore.cursor!!.isClosed)
        // With only three columns there is no column 4, so trackId falls back to column 0, here
        // ref.
        HuaweiStore.row = arrayOf("ref", "t1", "t2")
        assertEquals(mapOf("backhaul" to true, "trackId" to "ref", "enterAppGalleryTime" to "t1", "installedFinishTime" to "t2"),
            call(activity, "machine_plugin", "huaweiBackhaul", mapOf("packageName" to "com.game")).value)
    }

    @Test
    fun appInstallStartsTheInstallerForAnApkUnderARoot() {
        // The APK sits under filesDir, a root the FileProvider shares, so a content URI can be
        // built for it.
        val apk = File(app.filesDir, "update.apk").apply { writeText("apk") }
        assertEquals(true, call(activity, "machine_plugin", "appInstall", mapOf("path" to apk.path)).value)
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data!!.scheme)
        assertEquals("com.sollatra.stretch.fileProvider", intent.data!!.authority)
        assertEquals("application/vnd.android.package-archive", intent.type)
        val grants = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        assertEquals(grants, intent.flags and grants)
        // A path outside any shared root, or no path at all, replies false and starts nothing, as
        // the final null shows.
        assertEquals(false, call(activity, "machine_plugin", "appInstall", mapOf("path" to "/nowhere/update.apk")).value)
        assertEquals(false, call(activity, "machine_plugin", "appInstall").value)
        assertNull(started())
    }

    /** Answers as Huawei's store does at content://com.huawei.appmarket.commondata/item/5. */
    class HuaweiStore : ContentProvider() {
        /**
         * These are companion fields because Robolectric creates the provider itself; the test
         * sets row before a call and reads the arguments and cursor afterwards.
         */
        companion object {
            var row: Array<String> = emptyArray()
            var selectionArgs: Array<String>? = null
            var cursor: Cursor? = null
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            selectionArgs = args
            // Columns are named c0, c1 and so on, so only positions matter; the single row is the
            // one the test set.
            return MatrixCursor(Array(row.size) { "c$it" }).apply { addRow(row) }.also { cursor = it }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
