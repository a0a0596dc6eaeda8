// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager (battles between connected hosts).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.LiveConnectionServer;
import com.tencent.cloud.tuikit.engine.room.RoomServer;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The battle manager of the room engine ({@code TUIRoomEngine.getLiveBattleManager()}): the local
 * host's requests go to {@link LiveConnectionServer}; answers and events reach the callbacks and
 * observers on the main looper.
 */
public class TUILiveBattleManager {

    /** The answer for one invitee of a battle request. */
    public enum BattleCode {
        SUCCESS(0),
        NOT_CONNECTED(1),
        IN_OTHER_BATTLE(2);

        private final int value;

        BattleCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Why a battle ended. */
    public enum BattleStoppedReason {
        TIME_OVER,
        OTHER_EXIT
    }

    public static class BattleConfig {
        public int duration;
        public boolean needResponse = true;
        public String extensionInfo = "";

        public BattleConfig() {
        }
    }

    public static class BattleUser {
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public String roomId = "";
        public int score;

        public BattleUser() {
        }
    }

    public static class BattleInfo {
        public String battleId = "";
        public BattleConfig config = new BattleConfig();
        public long startTime;
        public long endTime;
        public BattleUser inviter = new BattleUser();
        public List<BattleUser> inviteeList = new ArrayList<>();

        public BattleInfo() {
        }
    }

    public interface BattleRequestCallback {
        void onSuccess(BattleInfo battleInfo, Map<String, BattleCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Battle events; every method is a no-op. */
    public abstract static class Observer {
        public Observer() {
        }

        public void onBattleStarted(BattleInfo battleInfo) {
        }

        public void onBattleEnded(BattleInfo battleInfo, BattleStoppedReason reason) {
        }

        public void onUserJoinBattle(String battleId, BattleUser battleUser) {
        }

        public void onUserExitBattle(String battleId, BattleUser battleUser) {
        }

        public void onBattleScoreChanged(String battleId, List<BattleUser> battleUserList) {
        }

        public void onBattleRequestReceived(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestCancelled(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestTimeout(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestAccept(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }

        public void onBattleRequestReject(BattleInfo battleInfo, BattleUser inviter, BattleUser invitee) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    /** Made by the room engine; use {@code TUIRoomEngine.sharedInstance().getLiveBattleManager()}. */
    public TUILiveBattleManager() {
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

    /** Invites hosts of lives connected with the local host's live; timeout in seconds (0: none). */
    public void requestBattle(BattleConfig config, List<String> userIdList, int timeout, BattleRequestCallback callback) {
        Map<String, BattleCode> codes = new HashMap<>();
        RoomServer.Reply reply = server().requestBattle(config, userIdList, timeout, codes);
        if (callback != null) {
            RoomServer.answer(reply, (BattleInfo info) -> callback.onSuccess(info, codes), callback::onError);
        }
    }

    public void cancelBattleRequest(String battleId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().cancelBattleRequest(battleId, userIdList), callback);
    }

    public void acceptBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().respondToBattle(battleId, true), callback);
    }

    public void rejectBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().respondToBattle(battleId, false), callback);
    }

    public void exitBattle(String battleId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(server().exitBattle(battleId), callback);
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
