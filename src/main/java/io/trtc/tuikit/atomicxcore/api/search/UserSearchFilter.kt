package io.trtc.tuikit.atomicxcore.api.search

import io.trtc.tuikit.atomicxcore.api.login.Gender

/**
 * @property gender Gender filter.
 * @property minBirthday Minimum birthday.
 * @property maxBirthday Maximum birthday, or null for no upper limit.
 */
data class UserSearchFilter(
    var gender: Gender = Gender.UNKNOWN,
    var minBirthday: Int = 0,
    var maxBirthday: Int? = null
)
