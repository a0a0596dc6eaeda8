package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

/**
 * Log tag for this dispatcher; file-private, so it does not clash with the other TAG constants.
 */
private const val TAG = "CallDispatcher"
