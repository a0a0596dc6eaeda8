/*
 * JSON-object form with a lateinit liveID, which throws if read while unset, and two nullable
 * UTSCallback handlers.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LeaveSeatOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID:String;
    open var success:UTSCallback? = null;
    open var fail:UTSCallback? = null;

}
