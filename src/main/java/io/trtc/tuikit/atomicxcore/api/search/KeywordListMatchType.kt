/*
 * Maps integer codes to keyword match modes.
 */
package io.trtc.tuikit.atomicxcore.api.search

enum class KeywordListMatchType(val value: Int) {
    OR(0),
    AND(1);

    companion object {
        private val valueMap = entries.associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): KeywordListMatchType {
            // Unknown codes fall back to OR: parse(5) returns OR instead of throwing.
            return valueMap[value] ?: OR
        }
    }
}
