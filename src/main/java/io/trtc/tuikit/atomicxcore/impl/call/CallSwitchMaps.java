/*
 * Builds four ordinal-indexed tables that turn enum constants into small case numbers. They serve
 * switches over the public call media type and over the engine's media type, call-record result
 * and call-end reason. Each table is sized to its enum's constant count at run time and is filled
 * once in the static initializer.
 */
package io.trtc.tuikit.atomicxcore.impl.call;

import com.tencent.cloud.tuikit.engine.call.TUICallDefine;

import io.trtc.tuikit.atomicxcore.api.call.CallMediaType;

// Ordinal lookup tables used by switches over these enums.
public abstract class CallSwitchMaps {
    /**
     * Indexed by CallMediaType ordinal: Audio reads 1, Video reads 2, and any other constant reads
     * 0.
     */
    public static final int[] CALL_MEDIA_TYPE;
    public static final int[] ENGINE_MEDIA_TYPE;
    /**
     * Unknown, Missed, Incoming and Outgoing map to 1 through 4, in that order.
     */
    public static final int[] CALL_RECORD_RESULT;
    /**
     * HANGUP maps to 1 and the values rise to END_BY_SERVER at 9; for example, REJECT reads 3 and
     * CANCELED reads 6.
     */
    public static final int[] CALL_END_REASON;

    static {
        int[] mediaTypes = new int[CallMediaType.values().length];
        // Each assignment sits in its own try. If a constant is missing from the enum at run time,
        // the resulting NoSuchFieldError only leaves that slot at 0 instead of failing class
        // initialisation.
        try {
            mediaTypes[CallMediaType.Audio.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mediaTypes[CallMediaType.Video.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CALL_MEDIA_TYPE = mediaTypes;
        int[] engineMediaTypes = new int[TUICallDefine.MediaType.values().length];
        try {
            engineMediaTypes[TUICallDefine.MediaType.Audio.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            engineMediaTypes[TUICallDefine.MediaType.Video.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        ENGINE_MEDIA_TYPE = engineMediaTypes;
        int[] results = new int[TUICallDefine.CallRecords.Result.values().length];
        try {
            results[TUICallDefine.CallRecords.Result.Unknown.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            results[TUICallDefine.CallRecords.Result.Missed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            results[TUICallDefine.CallRecords.Result.Incoming.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            results[TUICallDefine.CallRecords.Result.Outgoing.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        CALL_RECORD_RESULT = results;
        int[] endReasons = new int[TUICallDefine.CallEndReason.values().length];
        try {
            endReasons[TUICallDefine.CallEndReason.HANGUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.LINE_BUSY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.REJECT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.NO_RESPONSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.OFFLINE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.CANCELED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.OTHER_DEVICE_ACCEPTED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.OTHER_DEVICE_REJECT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            endReasons[TUICallDefine.CallEndReason.END_BY_SERVER.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        CALL_END_REASON = endReasons;
    }
}
