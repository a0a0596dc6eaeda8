// Stand-in for the hybrid-app runtime's io.dcloud.uts.UTSAndroid (the app, its activity and task dispatchers).
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * What the runtime tells a plug-in about the Android app: the application context (the one the host
 * set, else its activity's, else the running Application) and the activity that hosts the script
 * pages (set by the host). getDispatcher("main") runs tasks on the main looper; any other name on
 * one background thread.
 */
object UTSAndroid {
    @Volatile private var appContext: Context? = null
    @Volatile private var uniActivity: Activity? = null
    private val background by lazy { Executors.newSingleThreadExecutor() }

    fun getAppContext(): Context? = appContext ?: uniActivity?.applicationContext ?: currentApplication()

    fun getUniActivity(): Activity? = uniActivity

    /** Host: the application context plug-ins get (null: the activity's or the running Application's). */
    fun setAppContext(context: Context?) { appContext = context?.applicationContext ?: context }

    /** Host: the activity that shows the script pages (null when none is shown). */
    fun setUniActivity(activity: Activity?) { uniActivity = activity }

    fun getDispatcher(name: String): Dispatcher = Dispatcher(name)

    class Dispatcher(private val name: String) {
        /** Runs task later: on the main looper for "main", else on the background thread. */
        fun async(task: () -> Unit, param: Any?) {
            if (name == "main") Handler(Looper.getMainLooper()).post { task() } else background.execute { task() }
        }
    }

    private fun currentApplication(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
    } catch (e: Throwable) {
        null
    }
}
