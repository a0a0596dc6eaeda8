/*
 * Maps integer codes to gender values, with UNKNOWN for any unmapped code.
 */
package io.trtc.tuikit.atomicxcore.api.login

enum class Gender(val value: Int) {
    /// 未知
    UNKNOWN(0),

    /// 男性
    MALE(1),

    /// 女性
    FEMALE(2);

    companion object{
        @JvmStatic
        fun parse(value: Int): Gender{
            // For example, parse(7) returns UNKNOWN.
            return valueMap[value] ?: UNKNOWN
        }

        private val valueMap = entries.associateBy { it.value }
    }
}
