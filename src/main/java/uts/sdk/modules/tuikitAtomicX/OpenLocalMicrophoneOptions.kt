/*
 * Carries only optional success and fail callbacks; fail receives a code and a message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSObject

open class OpenLocalMicrophoneOptions (
  var success: (() -> Unit)? = null,
  var fail: ((code: Number, message: String) -> Unit)? = null
) : UTSObject() {
}
