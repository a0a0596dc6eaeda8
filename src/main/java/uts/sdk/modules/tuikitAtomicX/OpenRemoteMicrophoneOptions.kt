/*
 * Has the same shape as OpenRemoteCameraOptions: liveID, userID and policy must be passed to the
 * constructor, while success and fail are optional callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenRemoteMicrophoneOptions (
  @JsonNotNull
  var liveID: String,
  @JsonNotNull
  var userID: String,
  @JsonNotNull
  var policy: String,
  var success: (() -> Unit)? = null,
  var fail: ((code: Number, message: String) -> Unit)? = null
) : UTSObject() {
}
