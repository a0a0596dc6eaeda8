/*
 * Reports a list result with a cursor string, or failure with code and description.
 */
package io.trtc.tuikit.atomicxcore.api

interface ListResultCompletionHandler<T> {
    fun onSuccess(result: List<T>, cursor: String)
    fun onFailure(code: Int, desc: String)
}
