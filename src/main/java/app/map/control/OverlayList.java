/*
 * Holds the map's overlays in one list and fans each map event out to them: size changes to all,
 * drawing in list order followed by a front pass, and taps, keys, touches and center events from
 * the end of the list back until one overlay reports it handled. getOverlays returns the backing
 * list itself, so changes made through it change what every dispatch sees.
 */
package app.map.control;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nhn.android.maps.NMapView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Overlays are kept in draw order. Drawing goes first to last; input goes last to first, so the
 * topmost overlay is asked first. Overlays whose isHidden() is true are skipped everywhere
 * except size changes.
 */
public final class OverlayList {
    public final ArrayList<Overlay> overlays = new ArrayList<>();

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Every overlay gets the new size, hidden or not.
     */
    public void notifyMapChanged(int width, int height) {
        Iterator iterator = overlays.iterator();
        while (iterator.hasNext()) {
            Overlay o = (Overlay) iterator.next();
            o.onSizeChanged(width, height);
        }
    }

    /**
     * Stops at the first visible overlay whose onTap returns true, so lower overlays never see
     * that tap; an empty list gives false. Example: with index 2 hidden and index 1 taking the
     * tap, 2 is skipped, 1 handles it and 0 is never asked.
     */
    public boolean dispatchTap(int x, int y, NMapView mapView) {
        int length = overlays.size();
        boolean handled = false;
        int i = length - 1;
        do {
            if (i < 0) {
                break;
            }
            Overlay overlay = overlays.get(i);
            if (!overlay.isHidden() && overlay.onTap(x, y, mapView)) {
                handled = true;
                break;
            }

            i--;
        } while (true);
        return handled;
    }

    /**
     * Same top-down search as dispatchTap, applied to key presses.
     */
    public boolean dispatchKeyDown(int keycode, KeyEvent event, NMapView mapView) {
        int length = overlays.size();
        boolean handled = false;
        int i = length - 1;
        do {
            if (i < 0) {
                break;
            }
            Overlay overlay = overlays.get(i);
            if (!overlay.isHidden() && overlay.onKeyDown(keycode, event, mapView)) {
                handled = true;
                break;
            }

            i--;
        } while (true);
        return handled;
    }

    public boolean drawOverlays(Canvas canvas, NMapView mapView, long timestamp) {
        boolean renderedAny = false;
        Iterator iterator = overlays.iterator();
        while (iterator.hasNext()) {
            Overlay overlay = (Overlay) iterator.next();
            if (overlay.isHidden()) {
                continue;
            }
            // The |= keeps drawing the rest after one overlay returns true; the result is true if
            // any of them did.
            renderedAny |= overlay.dispatchDraw(canvas, mapView, false, timestamp);
        }

        // The front pass runs after every main draw, so what any overlay draws there lies above
        // all overlays' main layers.
        drawFront(canvas, mapView, timestamp);
        return renderedAny;
    }

    public boolean dispatchTouch(MotionEvent event, NMapView mapView) {
        // Returns at the first visible overlay that takes the touch; none taking it, or an empty
        // list, gives false.
        for (int idx = overlays.size() - 1; idx >= 0; idx--) {
            Overlay overlay = overlays.get(idx);
            if (!overlay.isHidden() && overlay.onTouchEvent(event, mapView)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Center events use the same topmost-first search.
     */
    public boolean dispatchCenterEvent(MotionEvent event, NMapView mapView) {
        int length = overlays.size();
        boolean handled = false;
        int i = length - 1;
        do {
            if (i < 0) {
                break;
            }
            Overlay overlay = overlays.get(i);
            if (!overlay.isHidden() && overlay.onCenterEvent(event, mapView)) {
                handled = true;
                break;
            }

            i--;
        } while (true);
        return handled;
    }

    public void drawFront(Canvas canvas, NMapView mapView, long timestamp) {
        Iterator iterator = overlays.iterator();
        do {

            if (!iterator.hasNext()) {
                break;
            }

            Overlay overlay = (Overlay) iterator.next();
            if (!overlay.isHidden()) {
                overlay.onDrawFront(canvas, mapView, false);
            }

        } while (true);
    }

    /**
     * True if any visible overlay is focusable; list order does not affect the answer.
     */
    public boolean hasActiveOverlay() {
        Iterator iterator = overlays.iterator();
        do {

            if (!iterator.hasNext()) {
                break;
            }

            Overlay overlay = (Overlay) iterator.next();
            if (!overlay.isHidden() && overlay.isFocusable()) {
                return true;
            }

        } while (true);
        return false;
    }

    /**
     * Key releases use the same search as presses, so each goes to the topmost visible overlay
     * that accepts it.
     */
    public boolean dispatchKeyUp(int keycode, KeyEvent event, NMapView mapView) {
        int length = overlays.size();
        boolean handled = false;
        int i = length - 1;
        do {
            if (i < 0) {
                break;
            }
            Overlay overlay = overlays.get(i);
            if (!overlay.isHidden() && overlay.onKeyUp(keycode, event, mapView)) {
                handled = true;
                break;
            }

            i--;
        } while (true);
        return handled;
    }
}
