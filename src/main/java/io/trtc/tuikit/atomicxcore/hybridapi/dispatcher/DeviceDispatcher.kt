package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

/**
 * Log tag for device dispatcher messages.
 */
private const val TAG = "DeviceDispatcher"
