package io.trtc.tuikit.atomicxcore.api.barrage

import kotlinx.coroutines.flow.StateFlow

/**
 * Both fields are read-only StateFlow views. allowSendMessage is private, so it is not exposed to
 * callers as a property.
 */
data class BarrageState(
    /**
     * Message list
     */
    val messageList: StateFlow<List<Barrage>>,

    /**
     * Whether message sending is allowed
     */
    private val allowSendMessage: StateFlow<Boolean>,
)
