// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUILiveGiftManager (gift catalogue, gifts and likes in a live).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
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
 * The gift manager of the room engine (from {@code getExtension(LIVE_GIFT_MANAGER)}): the gift
 * catalogue of {@link RoomServer}, and sending gifts and likes in a live. Everyone in the live, the
 * sender included, gets the gift and like events on the main looper.
 */
public class TUILiveGiftManager {

    public static class GiftInfo {
        public String giftId = "";
        public String name = "";
        public String desc = "";
        public String iconUrl = "";
        public String resourceUrl = "";
        public long level;
        public long coins;
        public Map<String, String> extensionInfo = new HashMap<>();

        public GiftInfo() {
        }
    }

    public static class GiftCategory {
        public String categoryId = "";
        public String name = "";
        public String desc = "";
        public Map<String, String> extensionInfo = new HashMap<>();
        public List<GiftInfo> giftList = new ArrayList<>();

        public GiftCategory() {
        }
    }

    public interface GetGiftListCallback {
        void onSuccess(List<GiftCategory> giftCategoryList);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Gift and like events of the live the local user is in; every method is a no-op. */
    public abstract static class Observer {
        public Observer() {
        }

        public void onReceiveGiftMessage(String roomId, GiftInfo giftInfo, long count, TUIRoomDefine.UserInfo sender) {
        }

        /** totalLikesReceived is the live's running total, not this message's count. */
        public void onReceiveLikesMessage(String roomId, long totalLikesReceived, TUIRoomDefine.UserInfo sender) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    /** Made by the room engine; use {@code TUIRoomEngine.sharedInstance().getExtension(LIVE_GIFT_MANAGER)}. */
    public TUILiveGiftManager() {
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

    /** The gift categories usable in the live (in the language last set). */
    public void getGiftList(String roomId, GetGiftListCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().getGiftList(roomId);
        if (callback != null) {
            RoomServer.answer(reply, (List<GiftCategory> value) -> callback.onSuccess(value), callback::onError);
        }
    }

    public void sendGift(String roomId, String giftId, int count, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(RoomServer.getInstance().sendGift(roomId, giftId, count), callback);
    }

    public void sendLike(String roomId, int count, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(RoomServer.getInstance().sendLike(roomId, count), callback);
    }

    /** Stand-in delivery: runs the event for each observer registered when it is delivered, on the main looper. */
    public void post(Consumer<Observer> event) {
        RoomServer.post(() -> {
            for (Observer observer : observers) {
                event.accept(observer);
            }
        });
    }
}
