/*
 * Builds six ordinal-to-case lookup arrays in one static block, covering the device-side
 * MirrorType, AudioRoute and VideoQuality enums and the engine-side Error, NetworkQuality and
 * DeviceStatus enums. Each array is sized from the enum's values(), and each listed constant is
 * given a case number from 1 upward in the order shown. Any constant not listed stays 0, so a
 * switch driven by the table falls to its default branch for it. Every entry is written inside its
 * own try, so a constant missing at run time only leaves its own slot at 0.
 */
package io.trtc.tuikit.atomicxcore.impl.device;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import io.trtc.tuikit.atomicxcore.api.device.AudioRoute;
import io.trtc.tuikit.atomicxcore.api.device.MirrorType;
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality;

// Ordinal-to-case tables for switches over the device and engine enums.
public abstract class DeviceEnumSwitchMap {
    /**
     * AUTO is 1, ENABLE is 2, DISABLE is 3; this copy is separate from the MirrorType table in
     * DeviceFocusSwitchMap, though it holds the same numbers.
     */
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$MirrorType;
    /**
     * Only the seven listed Error constants get numbers, SUCCESS at 1 through
     * OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN at 7; every other engine error reads 0.
     */
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$common$TUICommonDefine$Error;
    /**
     * EARPIECE is 1 and SPEAKERPHONE is 2; any other route reads 0.
     */
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$AudioRoute;
    /**
     * Numbers rise with resolution: QUALITY_360P is 1 up to QUALITY_1080P at 4.
     */
    public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$VideoQuality;
    /**
     * UNKNOWN is 1, then EXCELLENT through DOWN run 2 to 7 in worsening order.
     */
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$common$TUICommonDefine$NetworkQuality;
    /**
     * Only OPENED is numbered (1); every other DeviceStatus reads 0, so a switch using this table
     * can only tell OPENED apart from all other statuses.
     */
    public static final int[] $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$DeviceStatus;

    static {
        int[] mirrorTypes = new int[MirrorType.values().length];
        try {
            mirrorTypes[MirrorType.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mirrorTypes[MirrorType.ENABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mirrorTypes[MirrorType.DISABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$MirrorType = mirrorTypes;
        // Sized from the engine's Error enum, so its length follows the engine library loaded at
        // run time, not this file.
        int[] errors = new int[TUICommonDefine.Error.values().length];
        try {
            errors[TUICommonDefine.Error.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.CAMERA_OCCUPIED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.CAMERA_DEVICE_EMPTY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.MICROPHONE_DEVICE_EMPTY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            errors[TUICommonDefine.Error.OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$tencent$cloud$tuikit$engine$common$TUICommonDefine$Error = errors;
        // Two-entry table; if the enum had a third route, that route's slot would stay 0.
        int[] audioRoutes = new int[AudioRoute.values().length];
        try {
            audioRoutes[AudioRoute.EARPIECE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            audioRoutes[AudioRoute.SPEAKERPHONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$AudioRoute = audioRoutes;
        int[] videoQualities = new int[VideoQuality.values().length];
        try {
            videoQualities[VideoQuality.QUALITY_360P.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            videoQualities[VideoQuality.QUALITY_540P.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            videoQualities[VideoQuality.QUALITY_720P.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            videoQualities[VideoQuality.QUALITY_1080P.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$VideoQuality = videoQualities;
        // Seven entries, numbered in the order written, not by the engine enum's own ordinals.
        int[] networkQualities = new int[TUICommonDefine.NetworkQuality.values().length];
        try {
            networkQualities[TUICommonDefine.NetworkQuality.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.EXCELLENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.GOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.POOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.BAD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.VERY_BAD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            networkQualities[TUICommonDefine.NetworkQuality.DOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$tencent$cloud$tuikit$engine$common$TUICommonDefine$NetworkQuality = networkQualities;
        // A one-element mapping still needs a full-length array, because it is indexed by any
        // status's ordinal.
        int[] deviceStatuses = new int[TUIRoomDefine.DeviceStatus.values().length];
        try {
            deviceStatuses[TUIRoomDefine.DeviceStatus.OPENED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Stored last, after the other five tables, once this table is filled.
        $SwitchMap$com$tencent$cloud$tuikit$engine$room$TUIRoomDefine$DeviceStatus = deviceStatuses;
    }
}
