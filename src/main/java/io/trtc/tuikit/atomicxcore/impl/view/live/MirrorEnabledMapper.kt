/*
 * Decides whether video is mirrored. AUTO follows the front camera, and DISABLE and ENABLE force
 * mirroring off and on.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import io.trtc.tuikit.atomicxcore.api.device.MirrorType

internal class MirrorEnabledMapper {

    operator fun invoke(mirrorType: MirrorType, isFrontCamera: Boolean): Boolean {
        return when (mirrorType) {
            // For example, AUTO with the rear camera gives false.
            MirrorType.AUTO -> isFrontCamera
            MirrorType.DISABLE -> false
            MirrorType.ENABLE -> true
        }
    }
}
