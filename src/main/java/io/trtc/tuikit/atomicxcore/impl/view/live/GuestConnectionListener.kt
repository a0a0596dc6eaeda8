/*
 * Reacts to the answer to the local user's guest application. On acceptance, it may start the
 * camera and microphone according to the view's auto-open flags, then tells connection observers
 * the user was accepted. On rejection, it tells observers the user was rejected. When there is no
 * response, only the TIMEOUT reason produces an observer callback, and it reports the local user's
 * own info. The view is reached through presenter.viewRef.get(), which may return null; in that
 * case the device steps are skipped.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.live.GuestListener
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.NoResponseReason
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

internal class GuestConnectionListener(private val presenter: LiveCoreViewImplObserver) : GuestListener() {

    /**
     * Each flag is read through a fresh viewRef.get(). If the view is gone, the result is null,
     * null == true is false, and neither the camera nor the microphone starts.
     */
    override fun onGuestApplicationResponded(isAccept: Boolean, guestUser: LiveUserInfo) {
        if (isAccept) {
            presenter.logger.sendLog(
                0, "onUserConnectionAccepted:" + presenter.viewRef.get()?.coGuestAutoOpenCamera
            )
            val deviceStore = DeviceStore.shared()
            // The current facing is read from the shared DeviceStore and passed to startCamera, so
            // the camera opens with the facing already recorded there.
            val isFrontCamera = deviceStore.deviceState.isFrontCamera.value
            if (presenter.viewRef.get()?.coGuestAutoOpenCamera == true) {
                presenter.viewRef.get()?.startCamera(isFrontCamera, null)
            }
            if (presenter.viewRef.get()?.coGuestAutoOpenMicrophone == true) {
                presenter.viewRef.get()?.startMicrophone(null)
            }
            // Observers are notified right after the start calls are issued. The calls pass null
            // callbacks, so nothing waits for the devices to open.
            presenter.forEachConnectionObserver { observer ->
                notifyUserConnectionAccepted(guestUser, observer)
            }
            // This return keeps the rejection log and the rejection notifications from also
            // running after an acceptance.
            return
        }
        presenter.logger.sendLog(0, "onGuestApplicationResponded => onUserConnectionRejected")
        presenter.forEachConnectionObserver { observer ->
            notifyUserConnectionRejected(guestUser, observer)
        }
    }

    /**
     * Any reason other than NoResponseReason.TIMEOUT is dropped without a log or callback.
     */
    override fun onGuestApplicationNoResponse(reason: NoResponseReason) {
        if (reason == NoResponseReason.TIMEOUT) {
            presenter.logger.sendLog(0, "onGuestApplicationNoResponse => onUserConnectionTimeout")
            presenter.forEachConnectionObserver { observer ->
                notifyUserConnectionTimeout(observer)
            }
        }
    }

    companion object {
        private fun notifyUserConnectionAccepted(
            guestUser: LiveUserInfo,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                // The LiveUserInfo is converted by LiveUserInfoMapper.toRoomUserInfo before it
                // reaches the observer.
                observer.onUserConnectionAccepted(LiveUserInfoMapper.toRoomUserInfo(guestUser))
            }
        }

        private fun notifyUserConnectionRejected(
            guestUser: LiveUserInfo,
            observer: LiveCoreViewDefine.ConnectionObserver?
        ) {
            if (observer != null) {
                observer.onUserConnectionRejected(LiveUserInfoMapper.toRoomUserInfo(guestUser))
            }
        }

        /**
         * The no-response event carries no user, so the helper builds a UserInfo for the local
         * user from TUIRoomEngine.getSelfInfo(). It copies only the id, name and avatar.
         */
        private fun notifyUserConnectionTimeout(observer: LiveCoreViewDefine.ConnectionObserver?) {
            if (observer != null) {
                val userInfo = TUIRoomDefine.UserInfo()
                userInfo.userId = TUIRoomEngine.getSelfInfo().userId
                userInfo.userName = TUIRoomEngine.getSelfInfo().userName
                userInfo.avatarUrl = TUIRoomEngine.getSelfInfo().avatarUrl
                observer.onUserConnectionTimeout(userInfo)
            }
        }
    }
}
