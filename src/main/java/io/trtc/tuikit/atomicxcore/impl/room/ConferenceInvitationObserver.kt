/*
 * Receives conference-invitation callbacks from the engine and forwards each one to the owning
 * store's listener registry. Each callback only wraps its arguments in a matching notifier object,
 * a function of RoomListener, and hands that object to owner.listenerRegistry.notify. For the
 * notifiers shown, conversion to public models happens when each notifier is invoked rather than
 * here. As a result, the observer keeps no state of its own beyond the owner reference.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * The owner supplies listenerRegistry, which every callback here uses; the observer must be built
 * with the store whose listeners should hear these events.
 */
internal class ConferenceInvitationObserver(private val owner: RoomStoreImpl) : TUIConferenceInvitationManager.Observer() {
    override fun onInvitationAccepted(roomInfo: TUIRoomDefine.RoomInfo, invitation: TUIConferenceInvitationManager.Invitation) {
        // Accepted and cancelled invitations go to CallAcceptedNotifier and CallCancelledNotifier
        // with the same room and invitation pair as the other callbacks.
        owner.listenerRegistry.notify(CallAcceptedNotifier(roomInfo, invitation))
    }

    override fun onInvitationCancelled(roomInfo: TUIRoomDefine.RoomInfo, invitation: TUIConferenceInvitationManager.Invitation) {
        owner.listenerRegistry.notify(CallCancelledNotifier(roomInfo, invitation))
    }

    override fun onInvitationHandledByOtherDevice(roomInfo: TUIRoomDefine.RoomInfo, handledByOtherDevice: Boolean) {
        owner.listenerRegistry.notify(CallHandledByOtherDeviceNotifier(roomInfo, handledByOtherDevice))
    }

    override fun onInvitationRejected(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        reason: TUIConferenceInvitationManager.RejectedReason
    ) {
        // The engine's rejection reason is passed unconverted; CallRejectedNotifier maps it to the
        // public enum.
        owner.listenerRegistry.notify(CallRejectedNotifier(roomInfo, invitation, reason))
    }

    override fun onInvitationRevokedByAdmin(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        admin: TUIRoomDefine.UserInfo
    ) {
        // The engine names this user admin; it reaches the listener as the revoking user.
        owner.listenerRegistry.notify(CallRevokedByAdminNotifier(roomInfo, invitation, admin))
    }

    override fun onInvitationTimeout(roomInfo: TUIRoomDefine.RoomInfo, invitation: TUIConferenceInvitationManager.Invitation) {
        owner.listenerRegistry.notify(CallTimeoutNotifier(roomInfo, invitation))
    }

    override fun onReceiveInvitation(
        roomInfo: TUIRoomDefine.RoomInfo,
        invitation: TUIConferenceInvitationManager.Invitation,
        extensionInfo: String
    ) {
        // The extension string travels unchanged to onCallReceived.
        owner.listenerRegistry.notify(CallReceivedNotifier(roomInfo, invitation, extensionInfo))
    }
}
