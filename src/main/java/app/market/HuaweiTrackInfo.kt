/*
 * Holds install-tracking fields read from the Huawei app market's content provider for a package,
 * and fills them from whichever cursor layout the provider returns. queryTrackInfo returns null
 * when the query yields no cursor, has two or fewer columns, or throws before a record is created.
 */
package app.market

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log

data class HuaweiTrackInfo(var trackId: String = "",
                           var enterAppGalleryTime: String = "",
                           var installedFinishTime: String = "",
                           var referrer: String = "") {

    override fun toString(): String {
        return "HuaweiMarket(trackId=$trackId, enterAppGalleryTime=$enterAppGalleryTime, installedFinishTime=$installedFinishTime, referrer=$referrer)"
    }

    companion object {

        private val TAG = HuaweiTrackInfo::class.java.name

        /**
         * Passes the package name as the only selection argument with no selection clause, reads
         * just the first row, and closes the cursor in finally whatever happens.
         */
        fun queryTrackInfo(context: Context, pkgName: String): HuaweiTrackInfo? {
            val uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
            val selectionArgs = arrayOf(pkgName)
            var cursor: Cursor? = null
            var data: HuaweiTrackInfo? = null
            try {
                cursor = context.contentResolver.query(uri, null, null, selectionArgs, null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    val columnCount = cursor.columnCount
                    // With five or more columns, columns 0, 1, 2 and 4 fill referrer,
                    // enterAppGalleryTime, installedFinishTime and trackId, and column 3 is not
                    // read. Three or four columns take the next branch, which reads columns 0 to
                    // 2. Two or fewer leave data null.
                    if (columnCount > 4) {
                        data = HuaweiTrackInfo()
                        data.referrer = cursor.getString(0)
                        data.enterAppGalleryTime = cursor.getString(1)
                        data.installedFinishTime = cursor.getString(2)
                        data.trackId = cursor.getString(4)
                    } else if (cursor.columnCount > 2) {
                        data = HuaweiTrackInfo()
                        data.referrer = cursor.getString(0)
                        data.trackId = cursor.getString(0)
                        data.enterAppGalleryTime = cursor.getString(1)
                        data.installedFinishTime = cursor.getString(2)
                    }
                }
            } catch (e: Exception) {
                // Because data is assigned before the getString calls, an exception thrown during
                // a read leaves a partly filled object to be returned rather than null.
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            Log.d(TAG, data?.toString() ?: "null")
            return data
        }
    }


}
