// Stand-in for the room engine's com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager (scheduled conferences and their attendees).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.ConferenceServer;
import com.tencent.cloud.tuikit.engine.room.RoomServer;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The conference list manager of the room engine (from {@code getExtension(CONFERENCE_LIST_MANAGER)}):
 * schedules, edits and cancels conferences, changes and lists their attendees and lists the
 * conferences the user owns or attends. Requests go to {@link ConferenceServer}; answers and events
 * reach the callbacks and observers on the main looper.
 */
public class TUIConferenceListManager {

    public enum ConferenceStatus {
        NOT_STARTED,
        RUNNING
    }

    /** Which fields of a ConferenceInfo an update carries. */
    public enum ConferenceModifyFlag {
        ROOM_NAME,
        SCHEDULE_START_TIME,
        SCHEDULE_END_TIME
    }

    public enum ConferenceCancelReason {
        CANCELLED_BY_ADMIN,
        REMOVED_FROM_ATTENDEES
    }

    /** A scheduled conference: its room settings, status, times (ms) and attendees' user ids. */
    public static class ConferenceInfo {
        public TUIRoomDefine.RoomInfo basicRoomInfo = new TUIRoomDefine.RoomInfo();
        public ConferenceStatus status = ConferenceStatus.NOT_STARTED;
        public long scheduleStartTime;
        public long scheduleEndTime;
        public int reminderSecondsBeforeStart;
        public List<String> scheduleAttendees = new ArrayList<>();

        public ConferenceInfo() {
        }
    }

    /** One page of a conference's attendees; cursor is "" after the last page. */
    public static class ScheduledAttendeesResult {
        public List<TUIRoomDefine.UserInfo> scheduleAttendees = new ArrayList<>();
        public String cursor = "";

        public ScheduledAttendeesResult() {
        }
    }

    /** One page of conferences; cursor is "" after the last page. */
    public static class ScheduledConferenceListResult {
        public List<ConferenceInfo> conferenceInfoList = new ArrayList<>();
        public String cursor = "";

        public ScheduledConferenceListResult() {
        }
    }

    public interface FetchScheduledAttendeesCallback {
        void onSuccess(ScheduledAttendeesResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledConferenceListCallback {
        void onSuccess(ScheduledConferenceListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    /** Events about the conferences the user owns or attends; every method is a no-op. */
    public abstract static class Observer {
        public Observer() {
        }

        public void onConferenceScheduled(ConferenceInfo conferenceInfo) {
        }

        public void onConferenceWillStart(ConferenceInfo conferenceInfo) {
        }

        public void onConferenceDidCancelled(ConferenceInfo conferenceInfo, ConferenceCancelReason reason,
                                             TUIRoomDefine.UserInfo operateUser) {
        }

        public void onConferenceInfoChanged(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList) {
        }

        public void onConferenceStatusUpdated(ConferenceInfo conferenceInfo, ConferenceStatus status) {
        }

        public void onScheduleAttendeesUpdated(ConferenceInfo conferenceInfo, List<TUIRoomDefine.UserInfo> leftUsers,
                                               List<TUIRoomDefine.UserInfo> joinedUsers) {
        }
    }

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public TUIConferenceListManager() {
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

    public void scheduleConference(ConferenceInfo conferenceInfo, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().scheduleConference(conferenceInfo), callback);
    }

    /** Only the fields named by the flags are taken from conferenceInfo. */
    public void updateConferenceInfo(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList,
                                     TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().updateConferenceInfo(conferenceInfo, modifyFlagList), callback);
    }

    public void cancelConference(String roomId, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().cancelConference(roomId), callback);
    }

    public void addAttendeesByAdmin(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().changeAttendees(roomId, userIdList, true), callback);
    }

    public void removeAttendeesByAdmin(String roomId, List<String> userIdList, TUIRoomDefine.ActionCallback callback) {
        TUIRoomEngine.answer(ConferenceServer.getInstance().changeAttendees(roomId, userIdList, false), callback);
    }

    /** A page of at most count attendees, from cursor ("" for the first page). */
    public void fetchAttendeeList(String roomId, String cursor, int count, FetchScheduledAttendeesCallback callback) {
        RoomServer.Reply reply = ConferenceServer.getInstance().fetchAttendeeList(roomId, cursor, count);
        if (callback != null) {
            RoomServer.answer(reply, (ScheduledAttendeesResult result) -> callback.onSuccess(result), callback::onError);
        }
    }

    /** A page of at most count conferences the user owns or attends whose status is listed. */
    public void fetchScheduledConferenceList(List<ConferenceStatus> statusList, String cursor, int count,
                                             FetchScheduledConferenceListCallback callback) {
        RoomServer.Reply reply = ConferenceServer.getInstance().fetchScheduledConferenceList(statusList, cursor, count);
        if (callback != null) {
            RoomServer.answer(reply, (ScheduledConferenceListResult result) -> callback.onSuccess(result),
                    callback::onError);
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
