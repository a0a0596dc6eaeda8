package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Both the stream ID and the invitee ID are required; callbacks are optional.
 */
open class CancelInvitationOptions (

  //Live Stream ID
  @JsonNotNull
  var liveID: String,

  //ID of the invited user.
  @JsonNotNull
  var inviteeID: String,
  var success: (() -> Unit)? = null,
  var fail: ((errCode: Number, errMsg: String) -> Unit)? = null

) : UTSObject()
