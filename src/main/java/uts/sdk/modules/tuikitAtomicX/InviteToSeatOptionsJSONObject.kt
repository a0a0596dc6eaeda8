/*
 * Holds the fields of an invite-to-seat call as a UTSJSONObject; the lateinit fields throw if read
 * before assignment, and the others default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class InviteToSeatOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID:String;
    lateinit var inviteeID:String;
    lateinit var seatIndex:Number;
    lateinit var timeout:Number;
    open var extraInfo:String? = null;
    open var success:UTSCallback? = null;
    open var fail:UTSCallback? = null;

}
