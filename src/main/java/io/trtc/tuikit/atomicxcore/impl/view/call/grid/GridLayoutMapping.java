/*
 * Builds, once at class load, a table that turns each GridLayout constant into a small branch
 * number from 1 to 7, so a switch can branch on the table entry at a GridLayout's ordinal.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid;

public abstract class GridLayoutMapping {
   // Maps GridLayout ordinals to the branch numbers used by switches over GridLayout.
   public static final int[] $SwitchMap$io$trtc$tuikit$atomicxcore$impl$view$call$grid$GridLayout;

   static {
      // One slot per constant, indexed by ordinal; a slot that gets no assignment below keeps the
      // default 0.
      int[] mapping = new int[GridLayout.values().length];
      // Each store sits in its own try, so a NoSuchFieldError for one constant skips only that
      // slot and the rest are still filled.
      try {
         mapping[GridLayout.FULL_WIDTH.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[GridLayout.FIFTY_FIFTY.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[GridLayout.THREE_ONE_THIRDS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[GridLayout.TWO_THIRDS_ONE_THIRD_CENTER.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[GridLayout.TWO_THIRDS_ONE_THIRD_RIGHT.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[GridLayout.ONE_THIRD_TWO_THIRDS.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         // Branch numbers follow the order of these stores, not declaration order: ONE_THIRD has
         // ordinal 1 but gets branch 7.
         mapping[GridLayout.ONE_THIRD.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      // Published only after every store above has run.
      $SwitchMap$io$trtc$tuikit$atomicxcore$impl$view$call$grid$GridLayout = mapping;
   }
}
