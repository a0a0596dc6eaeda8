package io.trtc.tuikit.atomicxcore.impl.room

/**
 * Pending device requests grouped under one user ID.
 */
data class UserDeviceRequests(val userId: String, val deviceRequests: Map<*, *>)
