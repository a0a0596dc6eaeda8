package io.trtc.tuikit.atomicxcore.api.live

/**
 * PK Battle Configuration
 *
 * Defines the configuration parameters for a PK battle session, includes duration
 * of the battle, response requirements, and extended information.
 */
data class BattleConfig(// 对战时长
    var duration: Int = 0,
    // 对战是否需要被邀请方接受
    var needResponse: Boolean = false,
    // 扩展信息
    var extensionInfo: String = "",
) {
    override fun toString(): String {
        return "BattleConfig(" +
                "duration=$duration, " +
                "needResponse=$needResponse, " +
                "extensionInfo=$extensionInfo" +
                ")"
    }

    /**
     * needResponse contributes 1 or 0; for example duration 60, needResponse true, empty
     * extensionInfo gives (60*31+1)*31 = 57691.
     */
    override fun hashCode(): Int {
        var hash = duration
        hash = 31 * hash + if (needResponse) 1 else 0
        hash = 31 * hash + extensionInfo.hashCode()
        return hash
    }

    /**
     * All three fields take part, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BattleConfig) return false

        if (this.duration != other.duration) return false
        if (this.needResponse != other.needResponse) return false
        if (this.extensionInfo != other.extensionInfo) return false

        return true
    }
}
