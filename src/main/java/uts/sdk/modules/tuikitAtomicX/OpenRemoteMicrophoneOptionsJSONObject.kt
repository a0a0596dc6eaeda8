/*
 * Has the fields of OpenRemoteMicrophoneOptions on a UTSJSONObject, with callbacks as UTSCallback.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenRemoteMicrophoneOptionsJSONObject : UTSJSONObject() {
  /**
   * Reading any of these three before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var liveID: String
  lateinit var userID: String
  lateinit var policy: String
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
}
