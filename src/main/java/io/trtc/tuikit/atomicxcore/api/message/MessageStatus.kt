package io.trtc.tuikit.atomicxcore.api.message

/**
 * value is a fixed numeric code per state, separate from ordinal; keep existing codes when adding
 * entries.
 */
enum class MessageStatus(val value: Int) {
    INIT(0),                 // Message initial state
    SENDING(1),              // Message sending state
    SEND_SUCCESS(2),         // Message send success
    SEND_FAIL(3),            // Message send failure
    RECALLED(4),             // Message has been recalled
    DELETED(5),              // Message has been deleted
    LOCAL_IMPORTED(6),       // Imported locally
    VIOLATION(7);            // Message has been intercepted
}
