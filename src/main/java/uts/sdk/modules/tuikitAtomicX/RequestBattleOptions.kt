/*
 * Bundles the inputs of a battle request as a UTSObject: live ID, battle config, invited user IDs
 * and timeout, plus optional success and failure callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class RequestBattleOptions(
    @JsonNotNull var liveID: String,
    @JsonNotNull var config: BattleConfigParam,
    @JsonNotNull var userIDList: UTSArray<String>,
    @JsonNotNull var timeout: Number,
    var success: ((battleID: String, battleUser: String) -> Unit)? = null,
    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
