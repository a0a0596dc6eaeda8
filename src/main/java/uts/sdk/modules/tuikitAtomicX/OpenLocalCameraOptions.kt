/*
 * Carries an isFront flag, false unless set, and optional success and fail callbacks; fail
 * receives a numeric code and a message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class OpenLocalCameraOptions (
  @JsonNotNull
  var isFront: Boolean = false,
  var success: (() -> Unit)? = null,
  var fail: ((code: Number, message: String) -> Unit)? = null
) : UTSObject() {
}
