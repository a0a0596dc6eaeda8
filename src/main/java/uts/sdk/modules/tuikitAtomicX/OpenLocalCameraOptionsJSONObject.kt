/*
 * Has the same fields as OpenLocalCameraOptions on a UTSJSONObject, with both callbacks held as
 * UTSCallback.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OpenLocalCameraOptionsJSONObject : UTSJSONObject() {
  var isFront: Boolean = false
  var success: UTSCallback? = null
  var fail: UTSCallback? = null
}
