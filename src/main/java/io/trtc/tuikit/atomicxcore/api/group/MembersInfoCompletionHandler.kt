/*
 * Callback that receives either the fetched group members or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.group

interface MembersInfoCompletionHandler {
    fun onSuccess(membersInfo: List<GroupMember>)
    fun onFailure(code: Int, desc: String)
}
