/*
 * Runs after an application response succeeds: logs whether it was accepted and removes the
 * applicant's request from CoGuestStoreImpl by user ID.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

internal class ResponseApplicationAction(
    private val manager: CoGuestStoreImpl,
    private val isAccept: Boolean,
    private val request: TUIRoomDefine.Request
) : () -> Unit {
    override fun invoke() {
        manager.logger.info("Response: responseApplication onSuccess with isAccept=$isAccept")
        manager.removeApplication(request.userId)
    }
}
