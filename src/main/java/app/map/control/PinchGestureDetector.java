/*
 * Wraps the platform ScaleGestureDetector: touch events go in through onTouchEvent, each scale
 * step's factor goes out to the listener, and the focus point is read back from the wrapped
 * detector.
 */
package app.map.control;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reports the scale factor of each two-finger pinch step to its listener.
 */
public class PinchGestureDetector {
    public interface OnPinchListener {
        boolean onScale(float scaleFactor);
    }

    public final ScaleGestureDetector detector;
    /**
     * May be set or replaced at any time, because it is read anew on each scale step.
     */
    public OnPinchListener listener;

    public PinchGestureDetector(Context context, Rect bounds) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // With no listener the step counts as handled. Otherwise the listener's answer
                // decides, and on false the platform detector keeps accumulating, so the next
                // factor is measured from the last handled step.
                return listener == null || listener.onScale(d.getScaleFactor());
            }
        });
    }

    public void setOnPinchListener(OnPinchListener listener) {
        this.listener = listener;
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
