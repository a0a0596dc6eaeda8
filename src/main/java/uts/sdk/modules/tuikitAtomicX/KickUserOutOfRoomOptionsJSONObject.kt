/*
 * JSON-object variant holding two lateinit strings, which throw if read while unassigned, plus
 * nullable UTSCallback success and fail handlers.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class KickUserOutOfRoomOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID:String;
    lateinit var userID:String;
    open var success:UTSCallback? = null;
    open var fail:UTSCallback? = null;

}
