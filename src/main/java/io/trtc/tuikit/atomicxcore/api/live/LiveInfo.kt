/*
 * Holds the settings, owner and counters of one live room in a mutable data class with a default
 * for every field. A nested enum gives several of these fields a distinct bit value.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * Most properties are var, so they can be reassigned after construction; liveOwner and createTime
 * are val and are fixed once the object is built.
 */
data class LiveInfo(
    var liveID: String = "",
    var liveName: String = "",
    var notice: String = "",
    var isMessageDisable: Boolean = false,
    var isPublicVisible: Boolean = true,
    @Deprecated(
        "Deprecated since 3.7, use seatTemplate instead. This parameter will be automatically resolved internally."
    )
    var isSeatEnabled: Boolean = true,
    var keepOwnerOnSeat: Boolean = false,
    @Deprecated(
        "Deprecated since 3.7, use seatTemplate instead. This parameter will be automatically resolved internally."
    )
    var maxSeatCount: Int = 0,
    var seatMode: TakeSeatMode = TakeSeatMode.APPLY,
    var seatTemplate: SeatLayoutTemplate = SeatLayoutTemplate.VideoDynamicGrid9Seats,
    @Deprecated(
        "Deprecated since 3.7, use seatTemplate instead. This parameter will be automatically resolved internally."
    )
    var seatLayoutTemplateID: Int = 600,
    var coverURL: String = "",
    var backgroundURL: String = "",
    var categoryList: List<Int> = emptyList(),
    var activityStatus: Int = 0,
    val liveOwner: LiveUserInfo = LiveUserInfo(),
    val createTime: Long = 0,
    var totalViewerCount: Int = 0,
    var isGiftEnabled: Boolean = true,
    var metaData: Map<String, String> = emptyMap(),
) {
    /**
     * Each value other than NONE is a single bit, so several can be combined with a bitwise or
     * into one Int. For example, LIVE_NAME (1) or NOTICE (2) gives 3; NONE (0) adds no bit.
     */
    enum class ModifyFlag(val rawValue: Int) {
        NONE(0),
        LIVE_NAME(1),
        NOTICE(2),
        IS_MESSAGE_DISABLE(4),
        IS_PUBLIC_VISIBLE(32),
        SEAT_MODE(64),
        COVER_URL(128),
        BACKGROUND_URL(256),
        CATEGORY_LIST(512),
        ACTIVITY_STATUS(1024),
        SEAT_LAYOUT_TEMPLATE_ID(2048),
    }
}
