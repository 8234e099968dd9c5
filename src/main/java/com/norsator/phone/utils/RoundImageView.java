/*
 * Draws its image clipped to a circle at the view's centre by clipping the canvas before the
 * normal ImageView drawing.
 */
package com.norsator.phone.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class RoundImageView extends ImageView {

    private Path mPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 裁成以 View 中心为圆心、短边为直径的圆
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is reused between draws and reset each time, because the size may change.
        mPath.reset();
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving first lets restore remove the clip, so later drawing isn't cut.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
