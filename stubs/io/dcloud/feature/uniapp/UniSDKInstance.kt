// Stand-in for the hybrid-app runtime's io.dcloud.feature.uniapp.UniSDKInstance (one script page's runtime instance).
package io.dcloud.feature.uniapp

import android.content.Context
import android.util.Log

/**
 * A script page as the runtime runs it: the Android context its components draw in, and the way
 * their events reach the page (fireEvent; the stand-in logs them, a host overrides it).
 */
open class UniSDKInstance(val context: Context?) {
    open fun fireEvent(component: Any, event: String, args: List<Any?>) {
        Log.i("UniSDKInstance", "event " + event + " from " + component.javaClass.simpleName + ": " + args)
    }
}
