/*
 * Builds, once at class load, a table that turns the CAMERA and SCREEN constants of
 * VideoStreamType into branch numbers 1 and 2 for switches over that enum.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room;

import io.trtc.tuikit.atomicxcore.api.view.VideoStreamType;

public abstract class VideoStreamTypeMapping {
   // Maps VideoStreamType ordinals to the branch numbers used by switches over VideoStreamType.
   public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$api$view$VideoStreamType;

   static {
      // One slot per constant by ordinal; a slot for any constant not named below stays 0.
      int[] mapping = new int[VideoStreamType.values().length];
      // Each store has its own try, so a NoSuchFieldError for one constant does not stop the
      // other.
      try {
         mapping[VideoStreamType.CAMERA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[VideoStreamType.SCREEN.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$io$trtc$tuikit$atomicxcore$api$view$VideoStreamType = mapping;
   }
}
