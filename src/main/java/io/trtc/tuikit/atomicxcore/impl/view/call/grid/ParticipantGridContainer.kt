package io.trtc.tuikit.atomicxcore.impl.view.call.grid

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Lays the participant tiles out in square cells, row by row, as tall as they need (it sits in a
 * ScrollView): one tile fills the width, two to four take halves, five or more thirds. The tile at
 * showLargeViewIndex (-99: none) takes two cells each way, the others fill the cells around it.
 */
class ParticipantGridContainer(context: Context) : ViewGroup(context) {

    /**
     * -99 matches no index, so every tile then takes one cell.
     */
    var showLargeViewIndex: Int = -99

    private val cells = ArrayList<Rect>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val tiles = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
        val columns = when {
            tiles.size <= 1 -> 1
            tiles.size <= 4 -> 2
            else -> 3
        }
        // Integer division: 1000 px over 3 columns gives 333-px cells, and the spare pixel stays
        // empty.
        val cell = width / columns
        // taken[row][column]: the cells filled so far; each tile takes the first free place.
        val taken = ArrayList<BooleanArray>()
        cells.clear()
        tiles.forEachIndexed { index, tile ->
            val span = if (index == showLargeViewIndex && columns > 1) 2 else 1
            var row = 0
            var column = 0
            while (true) {
                // Rows are added on demand so the check below can always look span rows down.
                while (taken.size < row + span) taken.add(BooleanArray(columns))
                if (column + span <= columns &&
                    (row until row + span).all { r -> (column until column + span).none { taken[r][it] } }) break
                if (++column >= columns) {
                    column = 0
                    row++
                }
            }
            for (r in row until row + span) for (c in column until column + span) taken[r][c] = true
            cells.add(Rect(column * cell, row * cell, (column + span) * cell, (row + span) * cell))
            tile.measure(
                MeasureSpec.makeMeasureSpec(span * cell, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(span * cell, MeasureSpec.EXACTLY))
        }
        // Five tiles in 3 columns with the first large: it takes rows 0-1, columns 0-1. The next
        // two fill column 2, and the last two row 2. That makes 3 rows.
        val rows = taken.indexOfLast { r -> r.any { it } } + 1
        setMeasuredDimension(width, rows * cell)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val tiles = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
        // Tiles and cells pair by order, as both come from the visible children in child order.
        tiles.zip(cells).forEach { (tile, cell) -> tile.layout(cell.left, cell.top, cell.right, cell.bottom) }
    }
}
