/*
 * Draws a focus square over the camera preview. setCenterXY starts a focus round: it sets a stroke
 * paint, turns focusing on and done off, and redraws. setAutoFocusDone turns the square green.
 * About 800 ms later it clears focusing, so onDraw draws nothing.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus mark over the camera preview: a white square in its centre while the camera focuses,
 * green once focusing is done, then hidden.
 */
public class AutoFocusView extends View {

    private final Paint paint = new Paint();
    private boolean focusing;
    private boolean done;

    public AutoFocusView(Context context) {
        super(context);
    }

    public AutoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterXY() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        focusing = true;
        done = false;
        invalidate();
    }

    public void setAutoFocusDone() {
        done = true;
        // postInvalidate lets this method be called off the UI thread; the delayed Runnable then
        // runs on the UI thread.
        postInvalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusing = false;
                invalidate();
            }
        }, 800);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusing) {
            paint.setColor(done ? Color.GREEN : Color.WHITE);
            // The square's side is a quarter of the smaller dimension. In an 800×600 view, half is
            // 75, so the square runs from (325,225) to (475,375).
            float half = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half,
                    getWidth() / 2f + half, getHeight() / 2f + half, paint);
        }
    }
}
