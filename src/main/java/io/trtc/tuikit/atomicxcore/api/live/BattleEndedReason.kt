package io.trtc.tuikit.atomicxcore.api.live

/**
 * PK Battle End Reason Type
 *
 * Defines the reasons for ending a PK battle session. Provides information
 * about the cause of battle termination through the [TIME_OVER]
 * or [ALL_MEMBER_EXIT].
 */
enum class BattleEndedReason(val value: Int) {
    TIME_OVER(0),
    ALL_MEMBER_EXIT(1);

    companion object {
        @JvmStatic
        fun parse(value: Int): BattleEndedReason {
            // Unknown codes map to TIME_OVER, so an unrecognized end reason reads as the battle
            // timing out.
            return valueMap[value] ?: TIME_OVER
        }

        /**
         * Built once from the declared codes 0 and 1; adding a reason only needs a new entry with
         * a distinct value.
         */
        private val valueMap: Map<Int, BattleEndedReason> = values().associateBy { it.value }
    }
}
