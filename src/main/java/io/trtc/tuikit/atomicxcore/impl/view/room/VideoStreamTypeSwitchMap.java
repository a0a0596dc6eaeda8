/*
 * Fills, at class load, a table that gives VideoStreamType.CAMERA branch number 1 and SCREEN
 * branch number 2, indexed by each constant's ordinal.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room;

import io.trtc.tuikit.atomicxcore.api.view.VideoStreamType;

public abstract class VideoStreamTypeSwitchMap {
   // Maps VideoStreamType ordinals to the branch numbers used by switches over VideoStreamType.
   public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$view$VideoStreamType;

   static {
      // Sized by the enum's constant count; any slot for a constant not named below stays 0.
      int[] mapping = new int[VideoStreamType.values().length];
      // Separate try blocks keep one NoSuchFieldError from leaving the other slot unset.
      try {
         mapping[VideoStreamType.CAMERA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[VideoStreamType.SCREEN.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$io$trtc$tuikit$atomicxcore$api$view$VideoStreamType = mapping;
   }
}
