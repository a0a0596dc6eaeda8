/*
 * Reports a user-info lookup result: a contact list, or an error code with text.
 */
package io.trtc.tuikit.atomicxcore.api.contact

interface UserInfoCompletionHandler {
    fun onSuccess(userInfoList: List<ContactInfo>)
    fun onFailure(code: Int, desc: String)
}
