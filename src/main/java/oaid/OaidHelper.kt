/*
 * Turns the MSA SDK's callback into a suspend call that resumes once with the OAID.
 */
package oaid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks the MSA OAID SDK for the device's OAID.
 */
object OaidHelper {
    /** The device's OAID, or "" where the device offers none. */
    suspend fun getOaid(context: Context): String = suspendCancellableCoroutine { k ->
        MdidSdkHelper.InitSdk(context, false) { supplier ->
            val oaid = if (supplier != null && supplier.isSupported) supplier.oaid ?: "" else ""
            // Keeps a second callback, or a caller that was already cancelled, from being resumed
            // again.
            if (k.isActive) {
                k.resume(oaid)
            }
        }
    }
}
