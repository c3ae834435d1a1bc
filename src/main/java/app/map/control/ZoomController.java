/*
 * Turns touch and button input into map zoom. During a pinch, PinchZoomListener multiplies each
 * scale step into pinchScale, clamps it to limits from computeZoomLimits, and has
 * MapZoomAnimation.startZoom animate the snapshot from animationScale to pinchScale. On release,
 * handleTouch reads the focus from the animation before cancelling it, and finishPinch rounds
 * animationScale to a level change in applyPinchZoom. Two-finger taps and the ZoomControls buttons
 * step one level through zoomAtCenter and zoomBy. The pinch flags and scales are reset to their
 * idle values after each gesture.
 */
package app.map.control;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import app.maps.engine.MathUtils;
import app.util.AnimationGuard;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;

public final class ZoomController {

    public final NMapView mapView;
    public final MapViewController mapController;
    public PinchGestureDetector pinchDetector;
    public final Handler handler;
    public ZoomControls zoomControls;
    /**
     * Holds the product of every pinch factor since the last reset; for example, two steps of 1.1
     * give 1.21.
     */
    public float pinchScale;
    /**
     * Holds the scale the snapshot was last animated to. It is the start of the next animation and
     * the value applyPinchZoom rounds to a level.
     */
    public float animationScale;
    public float minScale;
    public float maxScale;
    public boolean pinching;
    public boolean zoomPending;
    public Runnable hideTask;
    public boolean multiTouch;

    public ZoomController(NMapView mapView, MapViewController controller) {
        this.pinchDetector = null;
        this.pinchScale = 1.0f;
        this.animationScale = 1.0f;
        this.minScale = 0.25f;
        this.maxScale = 4.0f;
        this.pinching = false;
        this.zoomPending = false;
        this.multiTouch = false;
        this.mapView = mapView;
        this.mapController = controller;
        this.handler = new Handler();
        // The detector may be null; handleTouch then returns false and pinch zoom is off.
        this.pinchDetector = TouchCompat.getInstance()
                .createPinchDetector(mapView.getContext(), controller.getMapBounds());
        if (this.pinchDetector != null) {
            this.pinchDetector.setOnPinchListener(new PinchZoomListener());
        }
    }
    
    public class PinchZoomListener implements PinchGestureDetector.OnPinchListener
    {
        /**
         * A pinch starts only once the running product moves at least 0.05 from 1. For example,
         * 1.03 is ignored and 1.06 starts it, cancels other gestures and fixes the limits for this
         * pinch.
         */
        @Override
        public boolean onScale(float scale) {
            pinchScale *= scale;
            if (!pinching) {
                if (Math.abs(pinchScale - 1) < 0.05f)
                    return true;
                mapView.getMapGestureDetector().cancelGesture();
                computeZoomLimits();
                pinching = true;
            }
            // Clamping caps the level change; for example, 5.0 becomes 4.0 when maxScale is 4.0.
            pinchScale = Math.max(minScale, Math.min(pinchScale, maxScale));
            if (!zoomPending) zoomPending = true;
            MapZoomAnimation animation = mapController.getZoomAnimation();
            if (animation != null) applyZoomAnimation(animation);
            animationScale = pinchScale;
            return true;
        }
    }

    /**
     * With getMinZoom 14, level 12 allows 4.0, level 13 allows 2.0, and level 14 allows 1.2.
     * Through applyPinchZoom's thresholds these allow +2, +1 and 0 levels. minScale mirrors this:
     * 0.25 allows -2, 0.5 allows -1 and 0.9 allows 0.
     */
    public final void computeZoomLimits() {
        int level = mapController.getCurrentLevel();
        if (!mapController.canZoomIn()) {
            maxScale = 1.2f;
        } else if (level < mapController.getMinZoom() - 1) {
            maxScale = 4.0f;
        } else if (level < mapController.getMinZoom()) {
            maxScale = 2.0f;
        } else {
            maxScale = 1.2f;
        }
        if (!mapController.canZoomOut()) {
            minScale = 0.9f;
        } else if (level > mapController.getMaxZoom() + 1) {
            minScale = 0.25f;
        } else if (level > mapController.getMaxZoom()) {
            minScale = 0.5f;
        } else {
            minScale = 0.9f;
        }
    }

    public static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();

    public Handler getHandler() {
        return handler;
    }

    /**
     * Creates the controls once. Their hide task postpones itself by another timeout while the
     * controls hold focus.
     */
    public View getZoomControlsView(final NMapView.LayoutParams layoutParams) {
        if (zoomControls == null) {
            zoomControls = createZoomControls(layoutParams);
            zoomControls.setVisibility(View.GONE);
            hideTask = new Runnable() {
                public void run() {
                    if (!zoomControls.hasFocus()) {
                        zoomControls.hide();
                    } else {
                        handler.removeCallbacks(hideTask);
                        handler.postDelayed(hideTask, zoomControlsTimeout);
                    }
                }
            };
        }
        return zoomControls;
    }

    /**
     * The pivot is the pinch focus only when rotation is enabled and the focus is not 0,0.
     * Otherwise it is the visible-bounds center, or the view center when the map cannot scroll;
     * for example, a 480x800 view gives 240,400.
     */
    public void applyZoomAnimation(MapZoomAnimation animation) {
        if (!AnimationGuard.isValid(animation)) return;

        int centerX, centerY;
        if (mapController.canScroll()) {
            float pinchX = 0, pinchY = 0;
            if (pinchDetector != null) {
                pinchX = pinchDetector.getFocusX();
                pinchY = pinchDetector.getFocusY();
            }
            if (mapController.isRotateEnabled() && (pinchX != 0 || pinchY != 0)) {
                centerX = Math.round(pinchX);
                centerY = Math.round(pinchY);
            } else {
                Rect rect = mapController.getVisibleBounds();
                centerX = rect.centerX();
                centerY = rect.centerY();
            }
        } else {
            centerX = mapView.getWidth() / 2;
            centerY = mapView.getHeight() / 2;
        }

        animation.startZoom(animationScale, pinchScale, centerX, centerY);
    }

    /**
     * Applies any pending pinch level and recomputes the limits for the new level. It then resets
     * both scales to 1 so the next pinch starts fresh.
     */
    public void zoomAt(NGeoPoint geoPoint, Point mapOffset) {
        applyPinchZoom(geoPoint, mapOffset);
        computeZoomLimits();
        pinchScale = 1.0F;
        animationScale = 1.0F;
    }

    /**
     * Each call restarts the hide timer, so the controls stay up for one full timeout after the
     * last use.
     */
    public void showZoomControls(boolean visible) {
        if (zoomControls != null) {
            if (zoomControls.getVisibility() == View.GONE) {
                zoomControls.show();
            }
            if (visible) {
                zoomControls.requestFocus();
            }
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, zoomControlsTimeout);
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        if (pinchDetector == null) return false;

        boolean result = false;
        // The detector sees the event first, so onScale has already updated the pinch state before
        // the switch reads it.
        pinchDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            multiTouch = false;
            break;
        case MotionEvent.ACTION_UP:
            if (pinching) {
                NGeoPoint geoPoint = null;
                Point mapOffset = null;
                // The focus is read before stopSnapshotAnimation, because cancelAnimation nulls
                // the snapshot and both getters would then return null.
                MapZoomAnimation snapshot = mapController.getZoomAnimation();
                if (snapshot != null) {
                    geoPoint = snapshot.getSnapshotGeoPoint();
                    mapOffset = snapshot.getSnapshotPoint();
                }
                stopSnapshotAnimation();
                mapController.onTouchCancel(ev);
                mapView.getMapStateReporter().dispatchTouchUp(ev);
                result = true;
                finishPinch(geoPoint, mapOffset);
            } else {
                // a two-finger tap without pinching zooms out
                if (multiTouch) {
                    if (!mapView.getMapGestureDetector().isLongPressActive())
                        zoomAtCenter(false);
                    multiTouch = false;
                    result = true;
                }
                finishPinch(null, null);
            }
            break;
        // Lifting one of two fingers without pinching counts as a two-finger tap and zooms out,
        // unless a long press is active.
        case MotionEvent.ACTION_POINTER_2_UP:
            if (pinching) break;
            if (TouchCompat.getInstance().getPointerCount(ev) == 2) {
                if (!mapView.getMapGestureDetector().isLongPressActive())
                    zoomAtCenter(false);
                multiTouch = false;
                mapView.getMapGestureDetector().cancelGesture();
                result = true;
            }
            break;
        // A second finger going down marks a possible two-finger tap and cancels the single-finger
        // gesture.
        case MotionEvent.ACTION_POINTER_2_DOWN:
            if (pinching) break;
            if (TouchCompat.getInstance().getPointerCount(ev) == 2) {
                multiTouch = true;
                mapView.getMapGestureDetector().cancelGesture();
                result = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (pinching) {
                result = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            NGeoPoint geoPoint = null;
            Point mapOffset = null;
            if (pinching) {
                MapZoomAnimation snapshot = mapController.getZoomAnimation();
                if (snapshot != null) {
                    geoPoint = snapshot.getSnapshotGeoPoint();
                    mapOffset = snapshot.getSnapshotPoint();
                }
                stopSnapshotAnimation();
                mapController.onTouchCancel(ev);
                mapView.getMapStateReporter().dispatchTouchUp(ev);
                result = true;
            }
            finishPinch(geoPoint, mapOffset);
            break;
        }
        // Any event with two pointers is reported as consumed, even when no case above set the
        // result.
        return result || TouchCompat.getInstance().getPointerCount(ev) == 2;
    }

    /**
     * Refuses while the controller is busy. With an animation, the step is held on screen and runs
     * only if that direction is possible. Without one, the map is first shifted so the point
     * becomes the center; for example, width 480 and screenX 100 shift by 140.
     */
    public boolean zoomBy(boolean zoomIn, int screenX, int screenY) {
        if (mapController.isBusy()) return false;

        boolean result = false;
        MapZoomAnimation helper = mapController.getZoomAnimation();
        if (helper != null) {
            if (zoomIn ? mapController.canZoomIn() : mapController.canZoomOut()) {
                result = helper.zoomStep(zoomIn, true, screenX, screenY);
            }
        } else {
            if (!mapView.isCenter(screenX, screenY)) {
                mapController.moveTo(
                        mapView.getWidth() / 2 - screenX, mapView.getHeight() / 2 - screenY,
                        false);
            }
            result = mapController.zoomStep(zoomIn);
        }
        updateZoomControls();
        showZoomControls(false);
        return result;
    }

    public final ZoomControls createZoomControls(NMapView.LayoutParams layoutParams) {
        ZoomControls controls = new ZoomControls(mapView.getContext());
        // Without given parameters, the controls wrap their content at the bottom center.
        NMapView.LayoutParams lp = layoutParams != null ? layoutParams :
            new NMapView.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        controls.setLayoutParams(lp);
        controls.setZoomSpeed(2000);
        controls.setOnZoomInClickListener(
                new View.OnClickListener() {
              public void onClick(View view) {
                  zoomAtCenter(true);
              }
        });
        controls.setOnZoomOutClickListener(
                new View.OnClickListener() {
            public void onClick(View view) {
                zoomAtCenter(false);
            }
        });
        return controls;
    }

    /**
     * The level is applied only if a pinch actually scaled; the flags and scales are reset in
     * every case.
     */
    public final void finishPinch(NGeoPoint geoPoint, Point mapOffset) {
        if (zoomPending) {
            applyPinchZoom(geoPoint, mapOffset);
            showZoomControls(false);
        }
        this.zoomPending = false;
        this.pinching = false;
        pinchScale = 1.0f;
        animationScale = 1.0f;
    }

    public boolean zoomAtCenter(boolean zoomIn) {
        int pivotX, pivotY;
        if (mapController.canScroll()) {
            Rect visibleBounds = mapController.getVisibleBounds();
            pivotX = visibleBounds.centerX();
            pivotY = visibleBounds.centerY();
        } else {
            pivotX = mapView.getWidth() / 2;
            pivotY = mapView.getHeight() / 2;
        }
        return zoomBy(zoomIn, pivotX, pivotY);
    }

    public final void stopSnapshotAnimation() {
        MapZoomAnimation snapshotAnimation = mapController.getZoomAnimation();
        if (snapshotAnimation != null)
            snapshotAnimation.cancelAnimation();
    }

    public final void applyPinchZoom(NGeoPoint geoPoint, Point mapOffset) {
        // Returns early when there is no net scale, leaving the level untouched.
        if (MathUtils.nearlyEqual(animationScale, 1.0F)) {
            return;
        }
        int zoomLevel = mapController.getCurrentLevel();

        // map the accumulated pinch scale to a zoom level step
        if (animationScale >= 3.0F) {
            zoomLevel += 2;
        } else if (animationScale >= 1.5F) {
            zoomLevel++;
        } else if (animationScale >= 0.75F) {
            zoomLevel += 0;
        } else if (animationScale >= 0.375F) {
            zoomLevel--;
        } else if (animationScale >= 0.25F) {
            zoomLevel -= 2;
        }

        // Here getMinZoom acts as the upper bound on the level and getMaxZoom as the lower bound.
        if (zoomLevel > mapController.getMinZoom()) {
            zoomLevel = mapController.getMinZoom();
        }
        if (zoomLevel < mapController.getMaxZoom()) {
            zoomLevel = mapController.getMaxZoom();
        }

        // The buttons and the view are refreshed only when setZoomAtPoint reports success.
        if (mapController.setZoomAtPoint(zoomLevel, geoPoint, mapOffset)) {
            updateZoomControls();
            mapView.postInvalidate();
        }
    }

    /**
     * Enables each button only while that direction is still possible at the current level.
     */
    public final void updateZoomControls() {
        if (zoomControls != null) {
            boolean canZoomIn = mapController.canZoomIn();
            boolean canZoomOut = mapController.canZoomOut();
            zoomControls.setIsZoomInEnabled(canZoomIn);
            zoomControls.setIsZoomOutEnabled(canZoomOut);
        }
    }
}
