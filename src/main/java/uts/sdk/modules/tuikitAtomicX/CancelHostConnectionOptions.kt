package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Both live IDs are required: this stream and the host stream being cancelled.
 */
open class CancelHostConnectionOptions (

  //Live Stream ID
  @JsonNotNull
  var liveID: String,

  //Live Stream ID of the host
  @JsonNotNull
  var toHostLiveID: String,
  var success: (() -> Unit)? = null,
  var fail: ((errCode: Number, errMsg: String) -> Unit)? = null

) : UTSObject()
