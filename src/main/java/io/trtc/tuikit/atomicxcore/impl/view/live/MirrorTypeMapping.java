/*
 * Builds, once at class load, a table that turns each MirrorType constant into a branch number
 * (AUTO 1, ENABLE 2, DISABLE 3) for switches over MirrorType.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live;

import io.trtc.tuikit.atomicxcore.api.device.MirrorType;

public abstract class MirrorTypeMapping {
   // Maps MirrorType ordinals to the branch numbers used by switches over MirrorType.
   public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$MirrorType;

   static {
      // Sized by the enum's constant count, so every ordinal has a slot, which stays 0 if it is
      // never assigned.
      int[] mapping = new int[MirrorType.values().length];
      // Each store has its own try, so a NoSuchFieldError for one constant leaves the other slots
      // filled.
      try {
         mapping[MirrorType.AUTO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[MirrorType.ENABLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[MirrorType.DISABLE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$io$trtc$tuikit$atomicxcore$api$device$MirrorType = mapping;
   }
}
