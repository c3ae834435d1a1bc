/*
 * Turns raw touch events on the map view into map movement and callbacks. It feeds them to a
 * GestureDetector whose listener pans the controller on scroll, starts a Scroller on fling and
 * zooms on double tap, and it forwards down, scroll, long-press and tap events to the input
 * handler and overlays. A fling moves the map only when the owner calls computeScroll, which turns
 * the scroller's absolute positions into deltas through lastScrollX and lastScrollY. The flags
 * longPressActive, touchMoved and tapBlocked are reset on every down and set by scroll, long press
 * and cancelGesture, so later callbacks in the same gesture can see what came before.
 */
package app.map.control;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.nhn.android.maps.NMapView;

public class GestureController {
    public final NMapView mapView;
    public final MapViewController controller;
    public final OverlayList overlays;
    public final MapInputHandler touchHandler;
    public final GestureDetector gestureDetector;
    public final Scroller scroller;
    /**
     * True from a dispatched long press until finishGesture sends the matching end, which clears
     * it so the end goes out at most once per long press.
     */
    public boolean longPressActive;
    /**
     * Scroller position already applied to the map; computeScroll moves the map by the difference
     * from it.
     */
    public int lastScrollX;
    public int lastScrollY;
    /**
     * Set by the first scroll of a gesture, after which onLongPress returns early.
     */
    public boolean touchMoved;
    /**
     * Set by cancelGesture; it makes onSingleTapConfirmed swallow the tap until the next onDown
     * clears it.
     */
    public boolean tapBlocked;

    public GestureController(NMapView mapView, MapViewController controller,
                             MapInputHandler touchHandler, OverlayList overlays) {
        this.mapView = mapView;
        this.controller = controller;
        this.overlays = overlays;
        this.touchHandler = touchHandler;
        this.scroller = new Scroller(mapView.getContext());
        this.gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // A new down during a fling stops the fling and finishes that touch on the
                        // controller, so the old run does not keep moving the map under the
                        // finger.
                        if (!scroller.isFinished()) {
                            scroller.abortAnimation();
                            controller.finishTouch(true);
                        }
                        mapView.addZoomControls(false);
                        controller.onTouchDown(e);
                        longPressActive = false;
                        touchMoved = false;
                        tapBlocked = false;
                        touchHandler.dispatchTouchDown(e);
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        mapView.addZoomControls(false);
                        // The distances are the drag since the previous scroll event, truncated to
                        // whole pixels; for example 3.7 becomes 3 and the 0.7 is dropped.
                        controller.moveTo((int) distanceX, (int) distanceY, true);
                        // Any scroll ends a live long press and marks the touch as moved.
                        finishGesture();
                        touchHandler.dispatchScroll(e1, e2);
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        // A fling stops a running scroller and starts a new run from 0, which
                        // computeScroll applies; its positions run against the finger, as
                        // onScroll's distances do.
                        scroller.abortAnimation();
                        lastScrollX = 0;
                        lastScrollY = 0;
                        scroller.fling(0, 0, -(int) velocityX, -(int) velocityY, Integer.MIN_VALUE,
                                Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        mapView.invalidate();
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Long press is ignored while auto-rotate is on or once the finger has
                        // scrolled.
                        if (mapView.isAutoRotate()) {
                            return;
                        }
                        if (touchMoved) {
                            return;
                        }
                        touchHandler.dispatchLongPress(e);
                        longPressActive = true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Zooms about the tapped point only when rotate and scroll are both
                        // enabled; otherwise it zooms about the view center.
                        if (controller.isRotateEnabled() && controller.canScroll()) {
                            controller.zoomInAt((int) e.getX(), (int) e.getY());
                        } else {
                            controller.zoomInAtCenter();
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (tapBlocked) {
                            return true;
                        }
                        touchHandler.dispatchSingleTap(e);
                        // Overlays are asked topmost first; the result says whether one of them
                        // took the tap.
                        return overlays.dispatchTap((int) e.getX(), (int) e.getY(), mapView);
                    }
                });
    }

    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports every event as consumed, whatever the detector returned.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    public boolean computeScroll() {
        // False once the run is over, which tells the caller no more frames are needed. Example:
        // positions 0, 40, 70 move the map by 40 and then by 30.
        if (scroller.computeScrollOffset()) {
            int deltaX = scroller.getCurrX() - lastScrollX;
            int deltaY = scroller.getCurrY() - lastScrollY;
            lastScrollX = scroller.getCurrX();
            lastScrollY = scroller.getCurrY();
            controller.moveTo(deltaX, deltaY, true);
            // The last step both moves and finishes the touch, so the touch ends at the fling's
            // final position.
            if (scroller.isFinished()) {
                controller.finishTouch(true);
            }
            return true;
        }
        return false;
    }

    public void finishGesture() {
        if (longPressActive) {
            touchHandler.dispatchLongPressEnd();
            longPressActive = false;
        }
        touchMoved = true;
    }

    public boolean isLongPressActive() {
        return longPressActive;
    }

    /**
     * Ends any long press, resets the controller's touch and blocks the single-tap confirmation
     * still to come for this gesture.
     */
    public void cancelGesture() {
        finishGesture();
        controller.resetTouch();
        tapBlocked = true;
    }
}
