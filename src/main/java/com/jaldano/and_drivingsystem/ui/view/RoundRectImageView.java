/*
 * Clips the image to a rounded rectangle that fills the view before ImageView draws it. setRound
 * stores the corner radius in pixels and redraws. A radius of zero or less skips clipping, so the
 * view draws as a plain ImageView.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a rectangle with rounded corners; setRound sets the corner radius.
 */
public class RoundRectImageView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int round;

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRound(int round) {
        this.round = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (round > 0) {
            // The path is rebuilt on each draw, so the clip follows size changes without any
            // resize hook.
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, round, round, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
