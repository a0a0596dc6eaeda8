/*
 * Builds four independent lookup tables at class load, one each for
 * TUIRoomDefine.KickedOutOfRoomReason, TUIRoomDefine.RoomDismissedReason, TakeSeatMode and
 * TUIRoomDefine.SeatMode. Each table is sized to its enum's value count and indexed by ordinal,
 * with indices numbered from 1 in the listed order. Numbering restarts in each table, so BY_SERVER
 * maps to 3 as a kick reason but to 2 as a dismissal reason. Unlisted constants, and any constant
 * that raises NoSuchFieldError, keep slot 0.
 */
package io.trtc.tuikit.atomicxcore.impl.live;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode;

// Maps enum ordinals to switch case indices.
public abstract class TakeSeatSwitchMap {
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$KickedOutOfRoomReason;
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$RoomDismissedReason;
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$live$TakeSeatMode;
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$SeatMode;

    static {
        // Six kick reasons get indices 1 to 6; if the runtime enum has more values, their slots
        // stay 0.
        int[] array = new int[TUIRoomDefine.KickedOutOfRoomReason.values().length];
        try {
            array[TUIRoomDefine.KickedOutOfRoomReason.BY_ADMIN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[TUIRoomDefine.KickedOutOfRoomReason.BY_LOGGED_ON_OTHER_DEVICE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[TUIRoomDefine.KickedOutOfRoomReason.BY_SERVER.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[TUIRoomDefine.KickedOutOfRoomReason.NETWORK_DISCONNECTED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[TUIRoomDefine.KickedOutOfRoomReason.JOIN_ROOM_STATUS_INVALID_DURING_OFFLINE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[TUIRoomDefine.KickedOutOfRoomReason.COUNT_OF_JOINED_ROOMS_EXCEED_LIMIT.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$KickedOutOfRoomReason = array;

        // The dismissal table is a separate array sized by RoomDismissedReason, so its indices
        // never collide with those in the kick table.
        int[] dismissedArray = new int[TUIRoomDefine.RoomDismissedReason.values().length];
        try {
            dismissedArray[TUIRoomDefine.RoomDismissedReason.BY_OWNER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            dismissedArray[TUIRoomDefine.RoomDismissedReason.BY_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$RoomDismissedReason = dismissedArray;

        // TakeSeatMode is this library's own enum from the api.live package, while the other three
        // enums come from TUIRoomDefine.
        int[] takeSeatArray = new int[TakeSeatMode.values().length];
        try {
            takeSeatArray[TakeSeatMode.FREE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            takeSeatArray[TakeSeatMode.APPLY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$live$TakeSeatMode = takeSeatArray;

        // The TakeSeatMode and SeatMode tables give matching indices: 1 for FREE and FREE_TO_TAKE,
        // and 2 for APPLY and APPLY_TO_TAKE.
        int[] seatArray = new int[TUIRoomDefine.SeatMode.values().length];
        try {
            seatArray[TUIRoomDefine.SeatMode.FREE_TO_TAKE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            seatArray[TUIRoomDefine.SeatMode.APPLY_TO_TAKE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$SeatMode = seatArray;
    }
}
