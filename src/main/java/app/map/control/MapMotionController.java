/*
 * Moves the map camera in two ways: a 250 ms geographic animation to a target point started by
 * animateTo, and continuous D-pad panning whose direction comes from onKeyDown and onKeyUp. Both
 * advance only when the owner calls stepAnimation once per frame; key panning takes priority, and
 * the animation steps only in frames without key movement. When an animation ends, or its target
 * is already close, a pending Message is sent, a Runnable is posted to the view, and the
 * controller's touch is finished before or after these depending on the instant flag.
 * setViewportSize stores its size until markReady applies it.
 */
package app.map.control;

import android.graphics.Rect;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;

import app.maps.engine.GeoConverter;
import app.map.loader.TileManager;

public class MapMotionController {
    /**
     * Static and cleared before each use, so one object serves every stepAnimation call.
     */
    public static final Transformation sharedTransformation = new Transformation();
    public final MapViewController controller;
    public final TileManager cameraController;
    public final float[] pointBuffer;
    /**
     * Largest key pan per frame in pixels: density 2.0 gives 12.5, which computeMovement truncates
     * to 12.
     */
    public final float maxSpeed;
    public final NMapView mapView;
    public Animation animation;
    public NGeoPoint targetPoint;
    public Message pendingMessage;
    public Runnable pendingAction;
    public boolean instant;
    /**
     * 0 means no key, 1 up or left, 2 down or right; written by the key handlers.
     */
    public int horizontalDirection;
    public int verticalDirection;
    public float velocityX;
    public float velocityY;
    public boolean ready;
    /**
     * -1 until setViewportSize runs before markReady; then the requested size waits here.
     */
    public int viewportHeight;
    public int viewportWidth;
    public final int[] movementBuffer;

    public MapMotionController(NMapView mapView, TileManager cameraController,
                               MapViewController controller, MapProjection mapProjection) {
        this.pointBuffer = new float[]{0.0F, 0.0F};
        this.movementBuffer = new int[]{0, 0};
        this.mapView = mapView;
        this.controller = controller;
        this.cameraController = cameraController;
        this.horizontalDirection = 0;
        this.verticalDirection = 0;
        this.velocityX = 0.0F;
        this.velocityY = 0.0F;
        float density = mapView.getContext().getResources().getDisplayMetrics().density;
        this.maxSpeed = (density * 6.0F) + 0.5F;
        this.animation = null;
        this.targetPoint = null;
        this.pendingMessage = null;
        this.pendingAction = null;
        this.instant = false;
        this.ready = false;
        this.viewportHeight = -1;
        this.viewportWidth = -1;
    }

    public void markReady() {
        if (!ready) {
            ready = true;
            // A size requested before readiness is applied now, once both sides are positive.
            if (viewportWidth > 0 && viewportHeight > 0) {
                setViewportSize(viewportWidth, viewportHeight);
            }
        }
    }

    public void scrollByIfIdle(int dx, int dy) {
        // Direct pixel scrolls are dropped during the first 250 ms of an animation, the same span
        // as its duration; after that they pass even while the animation field is still set.
        if (animation == null || AnimationUtils.currentAnimationTimeMillis() - animation.getStartTime() >= 250L) {
            controller.scrollByPixels(dx, dy);
        }
    }

    public final void moveCameraTo(NGeoPoint point) {
        // Keeps the current zoom level, then updates the center offset and posts a redraw.
        cameraController.setCenterLatLon(point.m, point.n, cameraController.getZoomLevel());
        controller.updateCenterOffset();
        invalidateMap();
    }

    public void animateTo(NGeoPoint target, Runnable onComplete, Message onFinished, boolean immediate) {
        // An earlier animation is dropped without jumping to its target and without running its
        // callbacks.
        cancelAnimation(false);
        mapView.getMapStateReporter().notifyStateChanged(2, 1);
        pendingAction = onComplete;
        pendingMessage = onFinished;
        instant = immediate;
        NGeoPoint center = controller.getCenterGeo();
        // When metersToPixels(...) of the distance is at most 2, nothing is animated and the callbacks fire at
        // once.
        if (isNearby(center, target)) {
            // With instant the touch is finished before the callbacks fire; otherwise after them.
            if (instant) {
                controller.finishTouch(true);
            }

            sendPendingMessage();
            runPendingAction();
            if (!instant) {
                controller.finishTouch(true);
            }

            mapView.getMapStateReporter().notifyStateChanged(2, 2);
        } else {
            targetPoint = target;
            // Longitude is interpolated as x and latitude as y. With the accelerate-decelerate
            // curve at 125 ms the fraction is 0.5, so a move from longitude 127.0 to 127.2 is at
            // 127.1.
            animation = (new TranslateAnimation((float) center.m, (float) target.m,
                    (float) center.n, (float) target.n));
            animation.setDuration(250L);
            animation.startNow();
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Zero sizes suffice because the from and to values are absolute; initialization must
            // happen before getTransformation is called.
            animation.initialize(0, 0, 0, 0);
            controller.endTouch();
            invalidateMap();
        }
    }

    public void cancelAnimation(boolean apply) {
        if (animation != null) {
            if (apply) {
                // Sets the target center while holding the camera object's lock, so code
                // synchronized on it cannot interleave with the jump.
                synchronized (cameraController) {
                    controller.setCenterGeo(targetPoint);
                }
            }

            animation = null;
            targetPoint = null;
            pendingMessage = null;
            pendingAction = null;
            if (apply) {
                controller.finishTouch(true);
                mapView.getMapStateReporter().notifyStateChanged(2, 2);
            }

            return;
        }
    }

    public boolean onKeyDown(int keycode) {
        // Only the four D-pad keys are consumed; a later key on the same axis overrides the
        // earlier one.
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                verticalDirection = 1;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                verticalDirection = 2;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                horizontalDirection = 1;
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                horizontalDirection = 2;
                return true;
            default:
                return false;
        }
    }

    public final int[] computeMovement() {
        switch (horizontalDirection) {
            case 0:
                velocityX = 0.0F;
                break;
            case 1:
                // Each axis speed is 0 with no key or plus or minus maxSpeed, negative for up and
                // left.
                velocityX = clampVelocity(velocityX, -maxSpeed);
                break;
            case 2:
                velocityX = clampVelocity(velocityX, maxSpeed);
                break;
        }

        switch (verticalDirection) {
            case 0:
                velocityY = 0.0F;
                break;
            case 1:
                velocityY = clampVelocity(velocityY, -maxSpeed);
                break;
            case 2:
                velocityY = clampVelocity(velocityY, maxSpeed);
                break;
        }

        // Truncated into the shared buffer, which is returned and overwritten by the next call.
        movementBuffer[0] = (int) velocityX;
        movementBuffer[1] = (int) velocityY;
        return movementBuffer;
    }

    // The velocity jumps straight to the target speed.
    public final float clampVelocity(float current, float target) {
        return target;
    }

    public boolean stepAnimation(long frameTime) {
        int[] offsets = computeMovement();
        // The animation advances only when neither axis moves; its time runs from its start, so
        // frames spent key panning still use up its 250 ms.
        if (offsets[0] == 0 && offsets[1] == 0) {
            if (animation != null) {
                Transformation transformation = sharedTransformation;
                transformation.clear();
                boolean isRunning = animation.getTransformation(frameTime, transformation);
                if (isRunning) {
                    pointBuffer[0] = 0.0F;
                    pointBuffer[1] = 0.0F;
                    // Mapping the origin through the translation matrix yields the current
                    // interpolated point.
                    transformation.getMatrix().mapPoints(pointBuffer);
                    moveCameraTo(new NGeoPoint(pointBuffer[0], pointBuffer[1]));
                    return true;
                } else {
                    // On the frame where getTransformation reports the end, the camera snaps
                    // exactly to the target and the fields are cleared before the callbacks fire.
                    moveCameraTo(targetPoint);
                    if (instant) {
                        controller.finishTouch(true);
                    }

                    targetPoint = null;
                    animation = null;
                    sendPendingMessage();
                    runPendingAction();
                    if (!instant) {
                        controller.finishTouch(true);
                    }

                    mapView.getMapStateReporter().notifyStateChanged(2, 2);
                    return false;
                }
            } else {
                return false;
            }
        } else {
            controller.scrollByPixels(offsets[0], offsets[1]);
            return true;
        }
    }

    public boolean onKeyUp(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // A key-up clears its axis only if that axis still holds this key's direction, so
                // releasing up while down is held keeps the downward pan going.
                if (verticalDirection != 1) {
                    return false;
                } else {
                    verticalDirection = 0;
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (verticalDirection != 2) {
                    return false;
                } else {
                    verticalDirection = 0;
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (horizontalDirection != 1) {
                    return false;
                } else {
                    horizontalDirection = 0;
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (horizontalDirection != 2) {
                    return false;
                } else {
                    horizontalDirection = 0;
                    return true;
                }
            default:
                return false;
        }
    }

    public final boolean isNearby(NGeoPoint start, NGeoPoint end) {
        double meters = GeoConverter.distanceBetween(start, end);
        // The distance in meters is turned into on-screen pixels at the start point; two pixels or
        // less counts as nearby.
        return mapView.getMapProjection().metersToPixels(start, (float) meters) <= 2.0F;
    }

    public void invalidateMap() {
        mapView.postInvalidate();
    }

    public boolean isMoving() {
        // Moving while an animation object exists or any direction key is held.
        return animation != null ? true : horizontalDirection != 0 || verticalDirection != 0;
    }

    public void resetKeyMotion() {
        horizontalDirection = 0;
        verticalDirection = 0;
    }

    public void setViewportSize(int width, int height) {
        if (ready) {
            NGeoPoint center = controller.getCenterGeo();
            Rect bounds = new Rect();
            // Builds a rect in E6 units around the center; latitude grows upward, so top is above
            // center. Example: latitude E6 37,500,000 and height 1000 give top 37,500,500 and
            // bottom 37,499,500.
            bounds.left = center.getLongitudeE6() - width / 2;
            bounds.right = bounds.left + width;
            bounds.top = center.getLatitudeE6() + height / 2;
            bounds.bottom = bounds.top - height;
            controller.zoomToRect(bounds);
        } else {
            viewportHeight = height;
            viewportWidth = width;
        }
    }

    public final void runPendingAction() {
        if (pendingAction != null) {
            // The action is posted to the view's queue, not run here, and cleared so it is posted
            // at most once.
            mapView.post(pendingAction);
            pendingAction = null;
        }
    }

    public final void sendPendingMessage() {
        if (pendingMessage != null) {
            // Sent once and then dropped, like the action above.
            pendingMessage.sendToTarget();
            pendingMessage = null;
        }
    }
}
