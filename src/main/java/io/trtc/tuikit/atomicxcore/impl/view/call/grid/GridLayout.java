/*
 * Enumerates seven named grid arrangements for the call grid, whose ordinals index the table built
 * in GridLayoutMapping.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GridLayout {
   FULL_WIDTH,
   ONE_THIRD,
   FIFTY_FIFTY,
   THREE_ONE_THIRDS,
   ONE_THIRD_TWO_THIRDS,
   TWO_THIRDS_ONE_THIRD_CENTER,
   TWO_THIRDS_ONE_THIRD_RIGHT;

   /**
    * Kotlin EnumEntries list built from values(), holding the constants in declaration order.
    */
   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
