// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUILiveListManager (live directory and live lifecycle).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.common.TUIVideoView;
import com.tencent.cloud.tuikit.engine.room.RoomServer;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The live manager of the room engine (from {@code getExtension(LIVE_LIST_MANAGER)}): lists lives,
 * starts, joins, leaves and stops one, edits its info and reads its statistics. Requests go to
 * {@link RoomServer}; answers and events reach the callbacks and observers on the main looper.
 */
public class TUILiveListManager {

    /** Which fields of a LiveInfo an update carries. */
    public enum LiveModifyFlag {
        NAME,
        NOTICE,
        DISABLE_MESSAGE,
        PUBLISH,
        TAKE_SEAT_MODE,
        COVER_URL,
        BACKGROUND_URL,
        CATEGORY,
        ACTIVITY_STATUS,
        SEAT_LAYOUT_TEMPLATE_ID
    }

    /** Which figures of LiveStatisticsData a push carries. */
    public enum LiveStatisticsModifyFlag {
        TOTAL_VIEWERS,
        TOTAL_GIFTS_SENT,
        TOTAL_GIFT_COINS,
        TOTAL_UNIQUE_GIFT_SENDERS,
        TOTAL_LIKES_RECEIVED,
        TOTAL_MESSAGE_COUNT
    }

    /** A live: its room settings, owner, listing fields and viewer count. createTime is in ms. */
    public static class LiveInfo {
        public String roomId = "";
        public String name = "";
        public String notice = "";
        public boolean isMessageDisableForAllUser;
        public boolean isPublicVisible = true;
        public boolean isSeatEnabled = true;
        public boolean keepOwnerOnSeat;
        public int maxSeatCount;
        public TUIRoomDefine.SeatMode seatMode = TUIRoomDefine.SeatMode.FREE_TO_TAKE;
        public int seatLayoutTemplateId;
        public String coverUrl = "";
        public String backgroundUrl = "";
        public List<Integer> categoryList = new ArrayList<>();
        public int activityStatus;
        public String ownerId = "";
        public String ownerName = "";
        public String ownerAvatarUrl = "";
        public long createTime;
        public int viewCount;
        public TUIRoomDefine.RoomInfo roomInfo = new TUIRoomDefine.RoomInfo();

        public LiveInfo() {
        }
    }

    /** One page of the live list; cursor is "" after the last page. */
    public static class LiveInfoListResult {
        public List<LiveInfo> liveInfoList = new ArrayList<>();
        public String cursor = "";

        public LiveInfoListResult() {
        }
    }

    /** A live's figures so far; liveDuration is in ms. */
    public static class LiveStatisticsData {
        public long liveDuration;
        public int totalViewers;
        public int totalGiftsSent;
        public int totalUniqueGiftSenders;
        public int totalGiftCoins;
        public int totalLikesReceived;
        public int totalMessageCount;

        public LiveStatisticsData() {
        }
    }

    public interface LiveInfoCallback {
        void onSuccess(LiveInfo liveInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface LiveInfoListCallback {
        void onSuccess(LiveInfoListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface LiveStatisticsCallback {
        void onSuccess(LiveStatisticsData statisticsData);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface StopLiveCallback {
        void onSuccess(LiveStatisticsData statisticsData);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Live events for the live the local user is in; every method is a no-op. */
    public abstract static class Observer {
        public Observer() {
        }

        public void onLiveInfoChanged(LiveInfo liveInfo, List<LiveModifyFlag> modifyFlagList) {
        }

        public void onLiveStatisticsChanged(String roomId, LiveStatisticsData statisticsData,
                                            List<LiveStatisticsModifyFlag> modifyFlagList) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    /** Made by the room engine; use {@code TUIRoomEngine.sharedInstance().getExtension(LIVE_LIST_MANAGER)}. */
    public TUILiveListManager() {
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

    /** A page of at most count public lives, from cursor ("" for the first page). */
    public void fetchLiveList(String cursor, int count, LiveInfoListCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().fetchLiveList(cursor, count);
        if (callback != null) {
            RoomServer.answer(reply, (LiveInfoListResult value) -> callback.onSuccess(value), callback::onError);
        }
    }

    public void getLiveInfo(String roomId, LiveInfoCallback callback) {
        answer(RoomServer.getInstance().getLiveInfo(roomId), callback);
    }

    /** Creates the live with the local user as owner and enters it. */
    public void startLive(LiveInfo liveInfo, LiveInfoCallback callback) {
        answer(RoomServer.getInstance().startLive(liveInfo), callback);
    }

    /** Enters the live as a member (audience). */
    public void joinLive(String roomId, LiveInfoCallback callback) {
        answer(RoomServer.getInstance().joinLive(roomId), callback);
    }

    /** Leaves the current live; it goes on without the local user. */
    public void leaveLive(TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(RoomServer.getInstance().leaveLive(), callback);
    }

    /** Ends the current live (owner only) and answers its final statistics. */
    public void stopLive(StopLiveCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().stopLive();
        if (callback != null) {
            RoomServer.answer(reply, (LiveStatisticsData value) -> callback.onSuccess(value), callback::onError);
        }
    }

    /** Applies the flagged fields of liveInfo to the live it names (owner or admin). */
    public void setLiveInfo(LiveInfo liveInfo, List<LiveModifyFlag> flagList, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(RoomServer.getInstance().setLiveInfo(liveInfo, flagList), callback);
    }

    public void getLiveStatistics(String roomId, LiveStatisticsCallback callback) {
        RoomServer.Reply reply = RoomServer.getInstance().getLiveStatistics(roomId);
        if (callback != null) {
            RoomServer.answer(reply, (LiveStatisticsData value) -> callback.onSuccess(value), callback::onError);
        }
    }

    /** The view each preloaded live (by room ID) renders into, and the lives preloaded without sound. */
    private final java.util.Map<String, TUIVideoView> preloadViews = new java.util.HashMap<>();
    private final java.util.Set<String> mutedPreloads = new java.util.HashSet<>();

    /**
     * Plays a live's stream into view before (or without) joining it, e.g. for a preview in a live
     * list: onLoading, then onPlaying with the live's owner; onPlayError for an unknown live.
     */
    public void startPreloadVideoStream(String roomId, boolean isMuteAudio, TUIVideoView view,
                                        TUIRoomDefine.PlayCallback callback) {
        // This stub renders nothing into view: it only records the view and the mute choice, then
        // reports onLoading and onPlaying together. The room engine plays the live's stream into
        // the view.
        final RoomServer.Reply reply = RoomServer.getInstance().getLiveInfo(roomId);
        if (reply.isOk()) {
            synchronized (this) {
                preloadViews.put(roomId, view);
                if (isMuteAudio) {
                    mutedPreloads.add(roomId);
                } else {
                    mutedPreloads.remove(roomId);
                }
            }
        }
        if (callback != null) {
            RoomServer.post(() -> {
                if (reply.isOk()) {
                    String ownerId = ((LiveInfo) reply.value).ownerId;
                    callback.onLoading(ownerId);
                    callback.onPlaying(ownerId);
                } else {
                    callback.onPlayError(roomId, reply.error, reply.message);
                }
            });
        }
    }

    public synchronized void stopPreloadVideoStream(String roomId) {
        preloadViews.remove(roomId);
        mutedPreloads.remove(roomId);
    }

    /** The view a preloaded live renders into (null when not preloaded); not part of the vendor API. */
    public synchronized TUIVideoView getPreloadVideoView(String roomId) {
        return preloadViews.get(roomId);
    }

    private static void answer(RoomServer.Reply reply, LiveInfoCallback callback) {
        if (callback != null) {
            RoomServer.answer(reply, (LiveInfo value) -> callback.onSuccess(value), callback::onError);
        }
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
