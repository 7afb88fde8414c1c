/*
 * Draws the activity's decor view into an ARGB_8888 bitmap of the view's size, then, if the status
 * bar is not wanted, crops away the rows above the window's visible display frame.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    /**
     * Draws the activity's window into a bitmap, with or without the status bar at its top.
     */
    public static Bitmap screenShot(Activity activity, boolean withStatusBar) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (withStatusBar) {
            return bitmap;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // Clamps the crop start to 0..height-1 so the cropped bitmap keeps at least one row; e.g.
        // frame.top 80 on a 2000-row bitmap keeps rows 80..1999, a height of 1920.
        int top = Math.max(0, Math.min(frame.top, bitmap.getHeight() - 1));
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
