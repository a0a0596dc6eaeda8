package io.trtc.tuikit.atomicxcore.api.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.cloud.tuikit.engine.common.TUIVideoView

/**
 * The local camera preview that [io.trtc.tuikit.atomicxcore.api.device.DeviceStore.startCameraTest]
 * renders into.
 */
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TUIVideoView(context, attrs)
