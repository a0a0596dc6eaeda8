/*
 * Immutable pair of a column count and a row count, stored as given with no range checks.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call.grid;

public final class GridSpan {
   public final int columns;
   public final int rows;

   public GridSpan(int columns, int rows) {
      this.columns = columns;
      this.rows = rows;
   }
}
