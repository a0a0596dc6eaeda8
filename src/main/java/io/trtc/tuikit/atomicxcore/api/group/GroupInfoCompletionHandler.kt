/*
 * Callback that receives either a list of GroupInfo or an error code with a description.
 */
package io.trtc.tuikit.atomicxcore.api.group

interface GroupInfoCompletionHandler {
    fun onSuccess(groupInfoList: List<GroupInfo>)
    fun onFailure(code: Int, desc: String)
}
