/*
 * BattleInfo is an immutable record of one PK battle: its ID, its BattleConfig and its start and
 * end times, with equality and hashing done field by field.
 */
package io.trtc.tuikit.atomicxcore.api.live

/**
 * PK Battle Information
 */
data class BattleInfo(
    val battleID: String = "",

    //  PK Battle  Configuration
    val config: BattleConfig = BattleConfig(),

    // PKBattle开始时间
    val startTime: Long = 0L,

    // 对战结束时间
    val endTime: Long = 0L,
) {
    override fun hashCode(): Int {
        var hash = battleID.hashCode()
        // Delegates to BattleConfig's own hashCode, so battles whose configs have equal field
        // values hash alike.
        hash = 31 * hash + config.hashCode()
        // Long.hashCode folds the 64-bit time into an Int by XOR-ing its high and low halves.
        hash = 31 * hash + startTime.hashCode()
        hash = 31 * hash + endTime.hashCode()
        return hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BattleInfo) return false

        if (this.battleID != other.battleID) return false
        // Uses BattleConfig.equals, so configs are compared by their field values, not by
        // identity.
        if (this.config != other.config) return false
        if (this.startTime != other.startTime) return false
        if (this.endTime != other.endTime) return false

        return true
    }

    override fun toString(): String {
        return "BattleInfo(" +
                "battleID=$battleID, " +
                "config=$config, " +
                "startTime=$startTime, " +
                "endTime=$endTime" +
                ")"
    }
}
