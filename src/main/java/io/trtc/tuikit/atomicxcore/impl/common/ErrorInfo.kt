package io.trtc.tuikit.atomicxcore.impl.common

class ErrorInfo(
    val code: Int,
    errorMessage: String
) : Exception(errorMessage) {

    /**
     * The message is overridden as a non-null String, so callers never see a null message.
     */
    override val message: String = errorMessage

    // Missing values fall back to error code 6017 and an empty message.
    constructor(errorCode: Int?, errorMessage: String?) : this((errorCode ?: 6017), (errorMessage ?: ""))
}
