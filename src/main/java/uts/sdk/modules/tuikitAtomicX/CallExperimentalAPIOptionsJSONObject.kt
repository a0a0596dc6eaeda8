/*
 * Holds JSON data and an optional response callback, null by default.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CallExperimentalAPIOptionsJSONObject : UTSJSONObject() {

  /**
   * Lateinit, so reading it before assignment throws.
   */
  lateinit var jsonData: String

  var onResponse: UTSCallback? = null

}
