package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON-object form of the host connection cancel options; reading either lateinit ID before it is
 * set throws.
 */
open class CancelHostConnectionOptionsJSONObject : UTSJSONObject() {

  //Live Stream ID
  lateinit var liveID: String

  //Live Stream ID of the host
  lateinit var toHostLiveID: String

  var success: UTSCallback? = null

  var fail: UTSCallback? = null

}
