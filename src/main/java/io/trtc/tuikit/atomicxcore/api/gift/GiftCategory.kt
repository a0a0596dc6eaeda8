/*
 * Groups gifts under one category; with all defaults it is an empty category holding no gifts.
 */
package io.trtc.tuikit.atomicxcore.api.gift

data class GiftCategory(
    val categoryID: String = "",
    val name: String = "",
    val desc: String = "",
    val extensionInfo: Map<String, String> = emptyMap(),
    val giftList: List<Gift> = emptyList()
)
