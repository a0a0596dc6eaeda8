/*
 * Reports an operation's outcome: success, or failure with a code and description.
 */
package io.trtc.tuikit.atomicxcore.api

interface CompletionHandler {
    fun onSuccess()
    fun onFailure(code: Int, desc: String)
}
