package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * All three IDs are required with no defaults; callbacks are optional. userIDList names which
 * users the cancel applies to.
 */
open class CancelBattleRequestOptions (

  //Live Stream ID
  @JsonNotNull
  var liveID: String,

  //Battle ID
  @JsonNotNull
  var battleID: String,

  //Specified user ID list for canceling
  @JsonNotNull
  var userIDList: UTSArray<String>,
  var success: (() -> Unit)? = null,
  var fail: ((errCode: Number, errMsg: String) -> Unit)? = null

) : UTSObject()
