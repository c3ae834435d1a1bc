/*
 * Picks one implementation of pointer counting, pinch-detector creation and hardware-canvas checks
 * by the platform SDK level. It creates that implementation on the first getInstance call and
 * returns the same object afterwards. Callers such as MapRotator.unrotateEvent go through
 * getInstance instead of asking MotionEvent or Canvas directly, so older platforms get fixed
 * answers.
 */
package app.map.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Version-dependent implementations of touch and canvas related APIs.
 */
public abstract class TouchCompat {
    /**
     * Public and non-final, so a value stored here before the first getInstance call replaces the
     * version-based choice; the null check below is not synchronized.
     */
    public static TouchCompat INSTANCE;

    /**
     * @return The compatibility instance for the running platform version.
     */
    public static TouchCompat getInstance() {
        if (INSTANCE == null) {
            // create proper instance
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
                // Up to DONUT: one pointer, no pinch detector and no hardware checks.
                INSTANCE = new LegacyTouchCompat();
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Through GINGERBREAD_MR1: real pointer counts and pinch detection, but canvases
                // are still reported as software.
                INSTANCE = new IcsTouchCompat();
            } else {
                // Later levels ask the Canvas itself, whose isHardwareAccelerated exists from
                // Honeycomb on.
                INSTANCE = new HoneycombTouchCompat();
            }
        }
        return INSTANCE;
    }

    public abstract int getPointerCount(MotionEvent event);

    /**
     * May return null on the legacy tier, so callers must check the result before using the
     * detector.
     */
    public abstract PinchGestureDetector createPinchDetector(Context context, Rect itemBounds);

    /**
     * Returns {@code true} when the canvas is hardware accelerated.
     */
    public abstract boolean isHardwareAccelerated(Canvas canvas);

    /**
     * Whether drawing on this canvas uses hardware rendering.
     */
    public abstract boolean usesHardwareRendering(Canvas canvas);

    public static class LegacyTouchCompat extends TouchCompat {
        @Override
        public int getPointerCount(MotionEvent event) {
            // Every event counts as single-touch here, so code that branches on one pointer always
            // takes that branch.
            return 1;
        }

        @Override
        public PinchGestureDetector createPinchDetector(Context context, Rect itemBounds) {
            // not available on this platform version
            return null;
        }

        @Override
        public boolean isHardwareAccelerated(Canvas canvas) {
            return false;
        }

        @Override
        public boolean usesHardwareRendering(Canvas canvas) {
            return false;
        }
    }

    public static class IcsTouchCompat extends TouchCompat {
        @Override
        public int getPointerCount(MotionEvent event) {
            return event.getPointerCount();
        }

        @Override
        public PinchGestureDetector createPinchDetector(Context context, Rect itemBounds) {
            return new PinchGestureDetector(context, itemBounds);
        }

        @Override
        public boolean isHardwareAccelerated(Canvas canvas) {
            return false;
        }

        @Override
        public boolean usesHardwareRendering(Canvas canvas) {
            return false;
        }
    }

    public static class HoneycombTouchCompat extends TouchCompat {
        @Override
        public int getPointerCount(MotionEvent event) {
            return event.getPointerCount();
        }

        @Override
        public PinchGestureDetector createPinchDetector(Context context, Rect itemBounds) {
            return new PinchGestureDetector(context, itemBounds);
        }

        @Override
        public boolean isHardwareAccelerated(Canvas canvas) {
            return canvas.isHardwareAccelerated();
        }

        @Override
        public boolean usesHardwareRendering(Canvas canvas) {
            // Gives the same answer as isHardwareAccelerated at this tier.
            return isHardwareAccelerated(canvas);
        }
    }
}
