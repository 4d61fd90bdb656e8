/*
 * Maps a touch point to a numbered zone of an even grid laid over the button's hit rectangle, then
 * records whether the pointer stayed in the zone of the previous call.
 */
package zaltaro.gui;

import android.content.Context;

/**
 * An ImageViewButton split in a grid of columns x rows, zones numbered from 1 row by row: with 1
 * column and 2 rows, 1 is on top and 2 below; with 2 columns and 1 row, 1 is left and 2 right.
 */
class GridImageViewButton extends ImageViewButton {
	private int columns;
	private int rows;

	GridImageViewButton(Context context, int columns, int rows) {
		super(context);
		this.columns = columns;
		this.rows = rows;
	}

	/**
	 * A point outside the button keeps the zone and lifts the button, as CircleImageViewButton
	 * does.
	 */
	@Override
	public void UpdateCurrentZone(int x, int y) {
		lastZone = currentZone;
		// A button that is not laid out yet would divide by zero below, so it reports no zone
		// instead.
		if (width == 0 || height == 0) {
			currentZone = 0;
			return;
		}
		if (!isMouseOut(x, y)) {
			// Rect.contains excludes the right edge, so the column stays below columns. For
			// example, width 200, 2 columns and x 150 past the left edge give 150 * 2 / 200 = 1,
			// the second column.
			int column = (x - hitzone.left) * columns / width;
			int row = (y - hitzone.top) * rows / height;
			// With 2 columns, row 1 and column 1 give 1 * 2 + 1 + 1 = 4.
			currentZone = row * columns + column + 1;
			pressing = (lastZone == currentZone);
		} else {
			down = false;
		}
	}
}
