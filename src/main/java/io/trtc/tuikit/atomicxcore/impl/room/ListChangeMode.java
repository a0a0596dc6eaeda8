/*
 * Defines five list-change modes, each tagged with an integer from 0 to 4. When the class loads,
 * it builds a private lookup map from each integer back to its mode.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.ranges.RangesKt;

public enum ListChangeMode {
    NONE(0),
    FULL(1),
    ADD(2),
    REMOVE(3),
    REPLACE(4);

    private static final EnumEntries<ListChangeMode> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final ListChangeModeCompanion Companion = new ListChangeModeCompanion();
    private static final Map<Integer, ListChangeMode> valueMap;
    private final int value;

    // Maps each numeric value to its mode.
    static {
        ListChangeMode[] modes = values();
        // The capacity comes from the number of entries but is never below 16. A LinkedHashMap
        // keeps the declaration order, from NONE to REPLACE.
        Map<Integer, ListChangeMode> map = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(modes.length), 16));
        for (ListChangeMode mode : modes) {
            // The values are all distinct, so no entry overwrites another; if two modes shared a
            // value, only the later one would stay.
            map.put(mode.value, mode);
        }
        valueMap = map;
    }

    private ListChangeMode(int value2) {
        this.value = value2;
    }
}
