package io.trtc.tuikit.atomicxcore.impl.live

import android.content.Context

/**
 * Login parameters
 *
 * Encapsulates all parameters needed for room engine login.
 */
internal data class LoginParam(
    val sdkAppId: Int,
    val userId: String,
    val userSig: String,
    val context: Context?
)
