// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUILiveConnectionManager (co-host connections between lives).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.RoomServer;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The co-host connection manager of the room engine ({@code TUIRoomEngine.getLiveConnectionManager()}).
 * So far it keeps its observers; {@link RoomServer} does not serve connections yet, so each
 * request is answered with FAILED and a description saying so.
 */
public class TUILiveConnectionManager {

    /** The answer for one room of a connection request. */
    public enum ConnectionCode {
        SUCCESS(0);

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

    private static final String NOT_SERVED = "co-host connections are not served by the room service stand-in yet";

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
        if (callback != null) {
            RoomServer.post(() -> callback.onError(TUICommonDefine.Error.FAILED, NOT_SERVED));
        }
    }

    public void cancelConnectionRequest(List<String> roomIdList, TUIRoomDefine.ActionCallback callback) {
        notServed(callback);
    }

    public void acceptConnection(String roomId, TUIRoomDefine.ActionCallback callback) {
        notServed(callback);
    }

    public void rejectConnection(String roomId, TUIRoomDefine.ActionCallback callback) {
        notServed(callback);
    }

    public void disconnect(TUIRoomDefine.ActionCallback callback) {
        notServed(callback);
    }

    public void muteConnection(String roomId, boolean isMuted, TUIRoomDefine.ActionCallback callback) {
        notServed(callback);
    }

    private static void notServed(TUIRoomDefine.ActionCallback callback) {
        if (callback != null) {
            RoomServer.post(() -> callback.onError(TUICommonDefine.Error.FAILED, NOT_SERVED));
        }
    }
}
