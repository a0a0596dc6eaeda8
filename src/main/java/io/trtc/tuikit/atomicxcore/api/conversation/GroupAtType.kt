/*
 * Enumerates group mention kinds, each carrying an integer code.
 */
package io.trtc.tuikit.atomicxcore.api.conversation

enum class GroupAtType(val value: Int) {
    AT_ME(1),
    AT_ALL(2),
    AT_ALL_AT_ME(3);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        /**
         * Codes outside 1–3 parse as AT_ME.
         */
        @JvmStatic
        fun parse(value: Int): GroupAtType = valueMap[value] ?: AT_ME
    }
}
