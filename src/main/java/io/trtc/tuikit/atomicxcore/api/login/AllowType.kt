/*
 * Maps integer codes to friend-request policies, falling back to confirmation when a code is
 * unmapped.
 */
package io.trtc.tuikit.atomicxcore.api.login

enum class AllowType(val value: Int){

  /// 允许任何人添加好友
  ALLOW_ANY(0),

  /// 添加好友需要验证
  NEED_CONFIRM(1),

  /// 拒绝任何人添加好友
  DENY_ANY(2);

  companion object{
    @JvmStatic
    fun parse(value: Int): AllowType{
      // For example, parse(5) returns NEED_CONFIRM.
      return valueMap[value] ?: NEED_CONFIRM
    }

    private val valueMap = entries.associateBy { it.value }
  }
}
