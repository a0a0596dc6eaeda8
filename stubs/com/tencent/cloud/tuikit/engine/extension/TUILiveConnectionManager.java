// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager (co-host connections between lives).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer;
import com.tencent.cloud.tuikit.engine.room.RoomServer;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The co-host connection manager of the room engine ({@code TUIRoomEngine.getLiveConnectionManager()}):
 * the local host's requests go to {@link LiveConnectionServer}; answers and events reach the
 * callbacks and observers on the main looper.
 */
public class TUILiveConnectionManager {

    /** The answer for one room of a connection request. */
    public enum ConnectionCode {
        SUCCESS(0),
        ROOM_NOT_EXISTS(1),
        ALREADY_CONNECTED(2),
        CONNECTING(3),
        CONNECTING_OTHER_ROOM(4),
        CONNECTION_FULL(5),
        RETRY(6);

        private final int value;

        ConnectionCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** A host of a live taking part in a connection. */
    public static class ConnectionUser {
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public String roomId = "";

        public ConnectionUser() {
        }
    }

    public interface ConnectionRequestCallback {
        void onSuccess(Map<String, ConnectionCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Connection events; every method is a no-op. */
    public abstract static class Observer {
        public Observer() {
        }

        public void onConnectionRequestReceived(ConnectionUser inviter, List<ConnectionUser> inviteeList,
                                                String extensionInfo) {
        }

        public void onConnectionRequestAccept(ConnectionUser invitee) {
        }

        public void onConnectionRequestReject(ConnectionUser invitee) {
        }

        public void onConnectionRequestCancelled(ConnectionUser inviter) {
        }

        public void onConnectionRequestTimeout(ConnectionUser inviter, ConnectionUser invitee) {
        }

        public void onConnectionUserListChanged(List<ConnectionUser> connectedList, List<ConnectionUser> joinedList,
                                                List<ConnectionUser> leavedList) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    /** Made by the room engine; use {@code TUIRoomEngine.sharedInstance().getLiveConnectionManager()}. */
    public TUILiveConnectionManager() {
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

    public void requestConnection(List<String> roomIdList, int timeout, String extensionInfo,
                                  ConnectionRequestCallback callback) {
        RoomServer.Reply reply = server().requestConnection(roomIdList, timeout, extensionInfo);
        if (callback != null) {
            RoomServer.answer(reply, (Map<String, ConnectionCode> codes) -> callback.onSuccess(codes), callback::onError);
        }
    }

    public void cancelConnectionRequest(List<String> roomIdList, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().cancelConnectionRequest(roomIdList), callback);
    }

    public void acceptConnection(String roomId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().respondToConnection(roomId, true), callback);
    }

    public void rejectConnection(String roomId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().respondToConnection(roomId, false), callback);
    }

    public void disconnect(TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().disconnect(), callback);
    }

    public void muteConnection(String roomId, boolean isMuted, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().muteConnection(roomId, isMuted), callback);
    }

    /** Stand-in delivery: runs the event for each observer registered when it is delivered, on the main looper. */
    public void post(Consumer<Observer> event) {
        RoomServer.post(() -> {
            for (Observer observer : observers) {
                event.accept(observer);
            }
        });
    }

    private static LiveConnectionServer server() {
        return LiveConnectionServer.getInstance();
    }
}
