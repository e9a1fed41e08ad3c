/*
 * Returns a per-install id, creating it once and storing it in private preferences.
 */
package deviceid

import android.content.Context
import java.util.UUID

/**
 * The device's unique id for this app: a random UUID made on the first call and kept in the app's
 * SharedPreferences, so every later call returns the same id.
 */
object DeviceIdProvider {
    private const val PREFS = "device_id"
    private const val KEY = "device_id"

    /**
     * The lock stops two first calls in this process from each storing a different UUID.
     */
    @Synchronized
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
        }
    }
}
