/*
 * Maps the integer codes 3 and 1 to login states.
 */
package io.trtc.tuikit.atomicxcore.api.login

enum class LoginStatus(val value: Int) {
    /// 未登录
    UNLOGIN(3),

    /// 已登录
    LOGINED(1);

    companion object {
        @JvmStatic
        fun parse(value: Int) : LoginStatus{
            // Any other code, such as 0 or 2, yields UNLOGIN.
            return valueMap[value] ?: UNLOGIN
        }

        private val valueMap = entries.associateBy { it.value }
    }
}
