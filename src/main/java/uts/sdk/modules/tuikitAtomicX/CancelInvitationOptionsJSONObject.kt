package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON-object form of the invitation cancel options; reading either lateinit field before it is
 * set throws.
 */
open class CancelInvitationOptionsJSONObject : UTSJSONObject() {

  //Live Stream ID
  lateinit var liveID: String

  //ID of the invited user.
  lateinit var inviteeID: String

  var success: UTSCallback? = null

  var fail: UTSCallback? = null

}
