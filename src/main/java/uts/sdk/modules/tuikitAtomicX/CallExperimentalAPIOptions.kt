package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options for an experimental call; jsonData is required, and onResponse may be left null when no
 * reply is wanted.
 */
open class CallExperimentalAPIOptions (

  //Json data for the experimental API.
  @JsonNotNull
  var jsonData: String,
  var onResponse: ((jsonData: String) -> Unit)? = null

) : UTSObject()
