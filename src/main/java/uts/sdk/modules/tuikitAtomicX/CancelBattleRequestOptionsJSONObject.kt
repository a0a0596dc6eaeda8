package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON-object form of the battle cancel options; every lateinit field must be set before it is
 * read.
 */
open class CancelBattleRequestOptionsJSONObject : UTSJSONObject() {

  //Live Stream ID
  lateinit var liveID: String

  //Battle ID
  lateinit var battleID: String

  //Specified user ID list for canceling
  lateinit var userIDList: UTSArray<String>

  /**
   * Both callbacks default to null, so callers may omit either one.
   */
  var success: UTSCallback? = null

  var fail: UTSCallback? = null

}
