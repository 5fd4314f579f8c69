// Stand-in for othershe CombineBitmap's WechatLayoutManager (not served by any registry).
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Lays up to nine images out as a square grid: one alone, two to four in two columns, more in three; rows are
 * centred vertically and a short first row is centred horizontally.
 */
public class WechatLayoutManager {
    /** Combines the bitmaps (null ones show as grey tiles) into a size x size bitmap on a gapColor ground. */
    public Bitmap combine(int size, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(gapColor);
        int n = Math.min(9, bitmaps.length);
        if (n == 0) {
            return result;
        }
        int cols = n == 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + cols - 1) / cols;
        int tile = Math.max(1, (size - gap * (cols + 1)) / cols);
        int top = (size - rows * tile - (rows - 1) * gap) / 2;
        int firstRow = n - (rows - 1) * cols;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Paint empty = new Paint();
        empty.setColor(Color.LTGRAY);
        for (int i = 0; i < n; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / cols;
            int col = i < firstRow ? i : (i - firstRow) % cols;
            int inRow = row == 0 ? firstRow : cols;
            int left = (size - inRow * tile - (inRow - 1) * gap) / 2 + col * (tile + gap);
            int y = top + row * (tile + gap);
            Rect dst = new Rect(left, y, left + tile, y + tile);
            Bitmap b = bitmaps[i];
            if (b == null) {
                canvas.drawRect(dst, empty);
                continue;
            }
            // Centre crop: the largest centred square of the image fills the tile.
            int side = Math.min(b.getWidth(), b.getHeight());
            int sx = (b.getWidth() - side) / 2;
            int sy = (b.getHeight() - side) / 2;
            canvas.drawBitmap(b, new Rect(sx, sy, sx + side, sy + side), dst, paint);
        }
        return result;
    }
}
