/*
 * Reports a group-creation result: a group ID, or an error code and description.
 */
package io.trtc.tuikit.atomicxcore.api.group

interface CreateGroupCompletionHandler {
    fun onSuccess(groupID: String)
    fun onFailure(code: Int, desc: String)
}
