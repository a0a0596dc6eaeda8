/*
 * Immutable gift description; every field defaults to empty or zero, so callers may set only some
 * fields.
 */
package io.trtc.tuikit.atomicxcore.api.gift

data class Gift(
    val giftID: String = "",
    val name: String = "",
    val desc: String = "",
    val iconURL: String = "",
    val resourceURL: String = "",
    val level: Long = 0,
    val coins: Long = 0,
    val extensionInfo: Map<String, String> = emptyMap()
)
