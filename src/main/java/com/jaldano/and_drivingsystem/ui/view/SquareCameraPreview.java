/*
 * A SurfaceView that makes itself square by taking its height from the width it is offered. When a
 * tap ends, it calls its listener, but only once a camera has been set and a listener exists.
 */
package com.jaldano.and_drivingsystem.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * Square camera preview surface: as high as it is wide; a tap asks its listener to focus.
 */
public class SquareCameraPreview extends SurfaceView {

    private Camera camera;
    private OnAutoFocusClickListener onAutoFocusClickListener;

    public SquareCameraPreview(Context context) {
        super(context);
    }

    public SquareCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setOnAutoFocusClickListener(OnAutoFocusClickListener listener) {
        this.onAutoFocusClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. With 1080 px of width offered, the view is 1080×1080 even
        // when less height is available.
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && camera != null && onAutoFocusClickListener != null) {
            onAutoFocusClickListener.onTouch();
        }
        // Returning true claims every touch, including the DOWN event that must be taken for the
        // later UP to arrive.
        return true;
    }

    public interface OnAutoFocusClickListener {
        void onTouch();
    }
}
