package io.trtc.tuikit.atomicxcore.api.message

/**
 * Each entry carries an explicit numeric value, so reordering entries never changes a type's code.
 */
enum class MessageType(val value: Int) {
    UNKNOWN(0),    // Unknown message
    TEXT(1),       // Text message
    IMAGE(2),      // Image message
    VIDEO(3),      // Video message
    SOUND(4),      // Audio message
    FILE(5),       // File message
    FACE(6),       // Face message
    SYSTEM(7),     // System message
    CUSTOM(8),     // Custom message
    MERGED(9);     // Merged forward message
}
