/*
 * Holds the same two callbacks as OpenLocalMicrophoneOptions, as nullable UTSCallback fields on a
 * UTSJSONObject.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenLocalMicrophoneOptionsJSONObject : UTSJSONObject() {
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
}
