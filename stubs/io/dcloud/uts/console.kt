// Stand-in for the hybrid-app runtime's io.dcloud.uts.console (a script's console).
package io.dcloud.uts

import android.util.Log

/**
 * Writes to the Android log under tag "console": strings as they are, throwables with their stack,
 * script objects, arrays and maps as JSON, anything else by toString, separated by spaces.
 */
object console {
    fun log(vararg args: Any?) { Log.i(TAG, format(args)) }

    fun warn(vararg args: Any?) { Log.w(TAG, format(args)) }

    fun error(vararg args: Any?) { Log.e(TAG, format(args)) }

    private const val TAG = "console"

    private fun format(args: Array<out Any?>): String = args.joinToString(" ") { arg ->
        when (arg) {
            is String -> arg
            is Throwable -> Log.getStackTraceString(arg)
            is UTSObject, is UTSJSONObject, is kotlin.collections.Map<*, *>, is Collection<*> ->
                try { JSON.stringify(arg) } catch (e: Exception) { arg.toString() }
            else -> arg.toString()
        }
    }
}
