package io.trtc.tuikit.atomicxcore.impl.common;

import com.google.gson.stream.JsonToken;

// Ordinal lookup table used by switches over JsonToken.
public abstract class JsonTokenSwitchMap {
    public static final int[] JSON_TOKEN;

    static {
        int[] iArr = new int[JsonToken.values().length];
        try {
            iArr[JsonToken.NUMBER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        JSON_TOKEN = iArr;
    }
}
