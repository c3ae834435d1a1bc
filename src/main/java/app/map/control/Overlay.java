/*
 * Base class for map overlays: each event hook returns false and each draw hook does nothing
 * unless a subclass overrides it. dispatchDraw forwards to onDraw and returns false. drawMarker is
 * the shared routine for painting a drawable at a pixel point, either plainly or as a flattened
 * shadow.
 */
package app.map.control;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nhn.android.maps.NMapView;

public abstract class Overlay {
    public boolean focusable;
    public boolean clickable;
    public boolean longClickable;
    public boolean hidden;
    public int timeout = 7000;

    /**
     * After the translate, the drawable's bounds are relative to (x, y). A shadow is tinted
     * half-transparent black with SRC_IN, sheared by -0.9 and halved in height, and the filter is
     * then cleared so the drawable is left unchanged. save and restore undo the transforms.
     */
    public static void drawMarker(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
        if (shadow) {
            drawable.setColorFilter(0x7f000000, PorterDuff.Mode.SRC_IN);
        }

        canvas.save();
        canvas.translate(x, y);
        if (shadow) {
            canvas.skew(-0.9f, 0.0f);
            canvas.scale(1.0f, 0.5f);
        }

        drawable.draw(canvas);
        if (shadow) {
            drawable.clearColorFilter();
        }

        canvas.restore();
    }

    public void onDraw(Canvas canvas, NMapView mapView, boolean shadow) {
    }

    public boolean dispatchDraw(Canvas canvas, NMapView mapView, boolean shadow, long drawingTime) {
        this.onDraw(canvas, mapView, shadow);
        return false;
    }

    public void onDrawFront(Canvas canvas, NMapView mapView, boolean shadow) {
    }

    public int getTimeout() {
        return this.timeout;
    }

    public boolean isFocusable() {
        return this.focusable;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isLongClickable() {
        return this.longClickable;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, NMapView mapView) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, NMapView mapView) {
        return false;
    }

    public void onSizeChanged(int width, int height) {
    }

    public boolean onTap(int x, int y, NMapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event, NMapView mapView) {
        return false;
    }

    public boolean onCenterEvent(MotionEvent event, NMapView mapView) {
        return false;
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
