/*
 * Stores the live stream ID and user ID as lateinit strings, so reading either before assignment
 * throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CloseRemoteCameraOptionsJSONObject : UTSJSONObject() {

  //Live Stream ID
  lateinit var liveID: String

  //User ID
  lateinit var userID: String

  var success: UTSCallback? = null

  var fail: UTSCallback? = null

}
