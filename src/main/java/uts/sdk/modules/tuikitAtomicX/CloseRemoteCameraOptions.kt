/*
 * Takes a required live stream ID and user ID; the success and fail callbacks are optional and
 * default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CloseRemoteCameraOptions (

  //Live Stream ID
  @JsonNotNull
  var liveID: String,

  //User ID
  @JsonNotNull
  var userID: String,
  var success: (() -> Unit)? = null,
  var fail: ((errCode: Number, errMsg: String) -> Unit)? = null

) : UTSObject()
