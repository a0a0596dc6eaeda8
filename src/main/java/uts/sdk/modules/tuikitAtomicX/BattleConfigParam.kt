package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Battle settings; duration and extensionInfo have no default, so callers must always pass them,
 * while needResponse falls back to false.
 */
open class BattleConfigParam (

  //Battle duration
  @JsonNotNull
  var duration: Number,

  //Whether the battle request needs a response.
  @JsonNotNull
  var needResponse: Boolean = false,

  //Extension information of the battle.
  @JsonNotNull
  var extensionInfo: String

) : UTSObject()
