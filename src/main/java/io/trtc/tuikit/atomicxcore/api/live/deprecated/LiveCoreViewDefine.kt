/*
 * Holds the v1 view's state and event types. CoreState gathers six state groups, created once per
 * CoreState. Each value is declared as read-only LiveData but built as MutableLiveData with a
 * starting value, so observers get a value as soon as they attach. The observers are abstract
 * classes whose methods are all empty and open, so a subclass overrides only the events it needs.
 * BattleRequestCallback is an interface, so an implementer must supply both of its methods.
 */
package io.trtc.tuikit.atomicxcore.api.live.deprecated

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

/**
 * Types of the deprecated (v1) LiveCoreView API: its observable state and its observers.
 */
class LiveCoreViewDefine {

    /** The view's state; every value is a LiveData set on the main thread. */
    class CoreState {
        val roomState = RoomState()
        val coGuestState = CoGuestState()
        val coHostState = CoHostState()
        val battleState = BattleState()
        val userState = UserState()
        val mediaState = MediaState()
    }

    class RoomState {
        /**
         * Room values start empty: an empty ID, a default UserInfo and 0 co-guests.
         */
        val roomId: LiveData<String> = MutableLiveData("")
        val ownerInfo: LiveData<TUIRoomDefine.UserInfo> = MutableLiveData(TUIRoomDefine.UserInfo())
        val maxCoGuestCount: LiveData<Int> = MutableLiveData(0)
    }

    class CoGuestState {
        /**
         * Seats and connected users are lists, while applicants and invitees are sets.
         */
        val seatList: LiveData<List<TUIRoomDefine.SeatInfo>> = MutableLiveData(emptyList())
        val applicantList: LiveData<Set<TUIRoomDefine.UserInfo>> = MutableLiveData(emptySet())
        val inviteeList: LiveData<Set<TUIRoomDefine.UserInfo>> = MutableLiveData(emptySet())
        val connectedUserList: LiveData<List<TUIRoomDefine.UserInfo>> = MutableLiveData(emptyList())
    }

    class CoHostState {
        val connectedUserList: LiveData<List<TUILiveConnectionManager.ConnectionUser>> = MutableLiveData(emptyList())
        val sentConnectionRequestList: LiveData<List<TUILiveConnectionManager.ConnectionUser>> =
            MutableLiveData(emptyList())
        /**
         * The only state value that starts as null rather than with an empty or default value.
         */
        val receivedConnectionRequest: LiveData<TUILiveConnectionManager.ConnectionUser?> = MutableLiveData(null)
    }

    class BattleState {
        val battleId: LiveData<String> = MutableLiveData("")
        val battlingUserList: LiveData<List<TUILiveBattleManager.BattleUser>> = MutableLiveData(emptyList())
    }

    class UserState {
        /**
         * These hold user IDs as strings, not UserInfo objects.
         */
        val hasAudioStreamUserList: LiveData<Set<String>> = MutableLiveData(emptySet())
        val hasVideoStreamUserList: LiveData<Set<String>> = MutableLiveData(emptySet())
    }

    class MediaState {
        val isCameraOpened: LiveData<Boolean> = MutableLiveData(false)
        val isMicrophoneOpened: LiveData<Boolean> = MutableLiveData(false)
        val isMicrophoneMuted: LiveData<Boolean> = MutableLiveData(false)
        /**
         * The only media flag that starts as true; all the others start as false.
         */
        val isFrontCamera: LiveData<Boolean> = MutableLiveData(true)
        val isMirrorEnabled: LiveData<Boolean> = MutableLiveData(false)
    }

    /** Co-guest (users of this live) and co-host (other lives) connection events. */
    abstract class ConnectionObserver {
        /**
         * Passes the whole connected list along with the users who joined and left in this update.
         */
        open fun onConnectedUsersUpdated(
            userList: List<TUIRoomDefine.UserInfo>,
            joinList: List<TUIRoomDefine.UserInfo>,
            leaveList: List<TUIRoomDefine.UserInfo>
        ) {}
        open fun onUserConnectionRequest(inviterUser: TUIRoomDefine.UserInfo) {}
        open fun onUserConnectionCancelled(inviterUser: TUIRoomDefine.UserInfo) {}
        open fun onUserConnectionAccepted(userInfo: TUIRoomDefine.UserInfo) {}
        open fun onUserConnectionRejected(userInfo: TUIRoomDefine.UserInfo) {}
        open fun onUserConnectionTimeout(userInfo: TUIRoomDefine.UserInfo) {}
        open fun onUserConnectionTerminated() {}
        open fun onUserConnectionExited(userInfo: TUIRoomDefine.UserInfo) {}
        /**
         * The cross-room request, cancel and update events take nullable arguments, while accept,
         * reject and exit always receive a user.
         */
        open fun onConnectedRoomsUpdated(roomList: List<TUILiveConnectionManager.ConnectionUser?>?) {}
        open fun onCrossRoomConnectionRequest(roomInfo: TUILiveConnectionManager.ConnectionUser?) {}
        open fun onCrossRoomConnectionCancelled(roomInfo: TUILiveConnectionManager.ConnectionUser?) {}
        open fun onCrossRoomConnectionAccepted(roomInfo: TUILiveConnectionManager.ConnectionUser) {}
        open fun onCrossRoomConnectionRejected(roomInfo: TUILiveConnectionManager.ConnectionUser) {}
        /**
         * The only connection event that reports both sides; the invitee may be null.
         */
        open fun onCrossRoomConnectionTimeout(
            inviter: TUILiveConnectionManager.ConnectionUser,
            invitee: TUILiveConnectionManager.ConnectionUser?
        ) {}
        open fun onCrossRoomConnectionExited(roomInfo: TUILiveConnectionManager.ConnectionUser) {}
        open fun onRoomDismissed(roomId: String?) {}
    }

    /** Battle events of the host's live. */
    abstract class BattleObserver {
        open fun onBattleStarted(battleInfo: TUILiveBattleManager.BattleInfo) {}
        /**
         * The battle info may be null when a battle ends, though it is non-null when one starts.
         */
        open fun onBattleEnded(battleInfo: TUILiveBattleManager.BattleInfo?) {}
        open fun onUserJoinBattle(battleId: String?, battleUser: TUILiveBattleManager.BattleUser?) {}
        open fun onUserExitBattle(battleId: String?, battleUser: TUILiveBattleManager.BattleUser?) {}
        /**
         * Passes the battle's user list as a MutableList, which may be null.
         */
        open fun onBattleScoreChanged(battleId: String?, battleUserList: MutableList<TUILiveBattleManager.BattleUser>?) {}
        /**
         * All five request events share the same shape: the battle ID plus an inviter and an
         * invitee, either of which may be null.
         */
        open fun onBattleRequestReceived(
            battleId: String,
            inviter: TUILiveBattleManager.BattleUser?,
            invitee: TUILiveBattleManager.BattleUser?
        ) {}
        open fun onBattleRequestCancelled(
            battleId: String,
            inviter: TUILiveBattleManager.BattleUser?,
            invitee: TUILiveBattleManager.BattleUser?
        ) {}
        open fun onBattleRequestTimeout(
            battleId: String,
            inviter: TUILiveBattleManager.BattleUser?,
            invitee: TUILiveBattleManager.BattleUser?
        ) {}
        open fun onBattleRequestAccept(
            battleId: String,
            inviter: TUILiveBattleManager.BattleUser?,
            invitee: TUILiveBattleManager.BattleUser?
        ) {}
        open fun onBattleRequestReject(
            battleId: String,
            inviter: TUILiveBattleManager.BattleUser?,
            invitee: TUILiveBattleManager.BattleUser?
        ) {}
    }

    /**
     * onSuccess gives the new battle's ID and the IDs of the users asked; onError gives the
     * engine's error and its message.
     */
    interface BattleRequestCallback {
        fun onSuccess(battleId: String, requestedUserIdList: List<String>)
        fun onError(error: TUICommonDefine.Error, message: String)
    }
}
