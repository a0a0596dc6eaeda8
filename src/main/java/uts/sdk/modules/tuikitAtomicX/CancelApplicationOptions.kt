/*
 * Needs a live stream ID; success and fail callbacks are optional and default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CancelApplicationOptions (

  //Live Stream ID
  @JsonNotNull
  var liveID: String,
  var success: (() -> Unit)? = null,
  var fail: ((errCode: Number, errMsg: String) -> Unit)? = null

) : UTSObject()
