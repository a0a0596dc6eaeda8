// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager (calling users into a conference room).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.ConferenceServer;
import com.tencent.cloud.tuikit.engine.room.RoomServer;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The conference invitation manager of the room engine (from
 * {@code getExtension(CONFERENCE_INVITATION_MANAGER)}): a member calls users into the room, cancels
 * a call and lists the room's calls; a callee accepts or rejects. Requests go to
 * {@link ConferenceServer}; answers and events reach the callbacks and observers on the main looper.
 */
public class TUIConferenceInvitationManager {

    public enum InvitationStatus {
        PENDING,
        TIMEOUT,
        REJECTED
    }

    /** The outcome of calling one user. */
    public enum InvitationCode {
        SUCCESS,
        ALREADY_IN_INVITATION_LIST,
        ALREADY_IN_CONFERENCE
    }

    public enum RejectedReason {
        REJECT_TO_ENTER,
        IN_OTHER_CONFERENCE
    }

    /** A call of invitee into a room by inviter. */
    public static class Invitation {
        public TUIRoomDefine.UserInfo inviter = new TUIRoomDefine.UserInfo();
        public TUIRoomDefine.UserInfo invitee = new TUIRoomDefine.UserInfo();
        public InvitationStatus status = InvitationStatus.PENDING;

        public Invitation() {
        }
    }

    /** One page of a room's calls; cursor is "" after the last page. */
    public static class InvitationListResult {
        public List<Invitation> invitationList = new ArrayList<>();
        public String cursor = "";

        public InvitationListResult() {
        }
    }

    public interface InviteUsersCallback {
        /** The outcome for each user called, by user id. */
        void onSuccess(Map<String, InvitationCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetInvitationListCallback {
        void onSuccess(InvitationListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Events about calls the user makes or receives, and the calls of the room the user is in; no-ops. */
    public abstract static class Observer {
        public Observer() {
        }

        public void onReceiveInvitation(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation, String extensionInfo) {
        }

        public void onInvitationHandledByOtherDevice(TUIRoomDefine.RoomInfo roomInfo, boolean accepted) {
        }

        public void onInvitationCancelled(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationAccepted(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationRejected(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation, RejectedReason reason) {
        }

        public void onInvitationTimeout(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation) {
        }

        public void onInvitationRevokedByAdmin(TUIRoomDefine.RoomInfo roomInfo, Invitation invitation,
                                               TUIRoomDefine.UserInfo admin) {
        }

        public void onInvitationAdded(String roomId, Invitation invitation) {
        }

        public void onInvitationRemoved(String roomId, Invitation invitation) {
        }

        public void onInvitationStatusChanged(String roomId, Invitation invitation) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public TUIConferenceInvitationManager() {
    }

    /** Adds an observer once; null is ignored. */
    public void addObserver(Observer observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** Calls users into the room the user is in; timeout in seconds (0: none). */
    public void inviteUsers(String roomId, List<String> userIdList, int timeout, String extensionInfo,
                            InviteUsersCallback callback) {
        RoomServer.Reply reply = ConferenceServer.getInstance().inviteUsers(roomId, userIdList, timeout, extensionInfo);
        if (callback != null) {
            RoomServer.answer(reply, (Map<String, InvitationCode> result) -> callback.onSuccess(result), callback::onError);
        }
    }

    public void cancelInvitation(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().cancelInvitation(roomId, userIdList), callback);
    }

    public void accept(String roomId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().answerInvitation(roomId, null), callback);
    }

    public void reject(String roomId, RejectedReason reason, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().answerInvitation(roomId,
                reason == null ? RejectedReason.REJECT_TO_ENTER : reason), callback);
    }

    /** A page of at most count calls of the room, from cursor ("" for the first page). */
    public void getInvitationList(String roomId, String cursor, int count, GetInvitationListCallback callback) {
        RoomServer.Reply reply = ConferenceServer.getInstance().getInvitationList(roomId, cursor, count);
        if (callback != null) {
            RoomServer.answer(reply, (InvitationListResult result) -> callback.onSuccess(result), callback::onError);
        }
    }

    /** Stand-in delivery: runs the event for each observer registered when it is delivered. */
    public void post(Consumer<Observer> event) {
        RoomServer.post(() -> {
            for (Observer observer : observers) {
                event.accept(observer);
            }
        });
    }
}
