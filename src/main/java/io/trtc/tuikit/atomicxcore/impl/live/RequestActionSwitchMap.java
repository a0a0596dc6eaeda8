/*
 * Fills a table at class load, indexed by TUIRoomDefine.RequestAction ordinal:
 * REQUEST_TO_TAKE_SEAT holds 1 and REQUEST_REMOTE_USER_ON_SEAT holds 2.
 */
package io.trtc.tuikit.atomicxcore.impl.live;

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

// Maps enum ordinals to switch case indices.
public abstract class RequestActionSwitchMap {
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$RequestAction;

    static {
        // The array is sized to all RequestAction values, so every other action's slot keeps the
        // int default of 0.
        int[] array = new int[TUIRoomDefine.RequestAction.values().length];
        try {
            array[TUIRoomDefine.RequestAction.REQUEST_TO_TAKE_SEAT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            array[TUIRoomDefine.RequestAction.REQUEST_REMOTE_USER_ON_SEAT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$RequestAction = array;
    }
}
