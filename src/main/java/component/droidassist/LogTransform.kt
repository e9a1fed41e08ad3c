/*
 * Mirrors the android.util.Log calls, each with an extra leading args parameter. Every method
 * except the three-argument println first asks isLoggable and returns 0 when the check fails,
 * instead of the count Log would return. The overloads cover plain messages, messages with a
 * Throwable, and Throwable-only forms of w and wtf.
 */
package component.droidassist

import android.util.Log

object LogTransform {
    fun d(args: String?, tag: String?, msg: String?): Int {
        // A null msg makes msg!! throw NullPointerException, but only once the check has passed,
        // and the same holds for the plain e, i, v and w forms.
        return if (!isLoggable(tag, Log.DEBUG)) 0 else Log.d(tag, msg!!)
    }

    fun e(args: String?, tag: String?, msg: String?): Int {
        return if (!isLoggable(tag, Log.ERROR)) 0 else Log.e(tag, msg!!)
    }

    fun i(args: String?, tag: String?, msg: String?): Int {
        return if (!isLoggable(tag, Log.INFO)) 0 else Log.i(tag, msg!!)
    }

    /**
     * This overload skips isLoggable and returns nothing, so it always writes and throws on a null
     * msg.
     */
    fun println(priority: Int, tag: String?, msg: String?) {
        Log.println(priority, tag, msg!!)
    }

    fun v(args: String?, tag: String?, msg: String?): Int {
        return if (!isLoggable(tag, Log.VERBOSE)) 0 else Log.v(tag, msg!!)
    }

    fun w(args: String?, tag: String?, msg: String?): Int {
        return if (!isLoggable(tag, Log.WARN)) 0 else Log.w(tag, msg!!)
    }

    fun wtf(args: String?, tag: String?, msg: String?): Int {
        // wtf is gated on the ERROR level, so it passes or fails the check exactly as e does.
        return if (!isLoggable(tag, Log.ERROR)) 0 else Log.wtf(tag, msg)
    }

    fun d(
        args: String?, tag: String?, msg: String?,
        tr: Throwable?
    ): Int {
        // The Throwable overloads pass msg and tr on without !!, so null values reach Log as they
        // are.
        return if (!isLoggable(tag, Log.DEBUG)) 0 else Log.d(tag, msg, tr)
    }

    fun e(
        args: String?, tag: String?, msg: String?,
        tr: Throwable?
    ): Int {
        return if (!isLoggable(tag, Log.ERROR)) 0 else Log.e(tag, msg, tr)
    }

    fun i(
        args: String?, tag: String?, msg: String?,
        tr: Throwable?
    ): Int {
        return if (!isLoggable(tag, Log.INFO)) 0 else Log.i(tag, msg, tr)
    }

    fun println(
        args: String?, priority: Int, tag: String?,
        msg: String?
    ): Int {
        // The caller's priority serves as the level, so passing Log.WARN is checked exactly as w
        // is.
        return if (!isLoggable(tag, priority)) 0 else Log.println(priority, tag, msg!!)
    }

    fun v(
        args: String?, tag: String?, msg: String?,
        tr: Throwable?
    ): Int {
        return if (!isLoggable(tag, Log.VERBOSE)) 0 else Log.v(tag, msg, tr)
    }

    fun w(
        args: String?, tag: String?, msg: String?,
        tr: Throwable?
    ): Int {
        return if (!isLoggable(tag, Log.WARN)) 0 else Log.w(tag, msg, tr)
    }

    fun wtf(
        args: String?, tag: String?, msg: String?,
        tr: Throwable?
    ): Int {
        return if (!isLoggable(tag, Log.ERROR)) 0 else Log.wtf(tag, msg, tr)
    }

    fun w(
        args: String?, tag: String?,
        tr: Throwable?
    ): Int {
        return if (!isLoggable(tag, Log.WARN)) 0 else Log.w(tag, tr)
    }

    fun wtf(
        args: String?, tag: String?,
        tr: Throwable?
    ): Int {
        // This wtf form requires a non-null tr, while the matching w form above passes tr through
        // unchecked.
        return if (!isLoggable(tag, Log.ERROR)) 0 else Log.wtf(tag, tr!!)
    }

    // Every level reports as not loggable, so the filtered methods above log nothing.
    fun isLoggable(tag: String?, level: Int): Boolean {
        return false
    }
}
