package io.trtc.tuikit.atomicxcore.api.live

/**
 * Result of a live metadata query: the stored key/value pairs, or an error code with its text.
 */
interface MetaDataCompletionHandler {
    /**
     * metaData is a HashMap, so the order of its keys is not kept.
     */
    fun onSuccess(metaData: HashMap<String, String>)
    fun onFailure(code: Int, desc: String)
}
