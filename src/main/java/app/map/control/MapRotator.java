/*
 * Holds the map's rotation angle and derives two matrices from it, each with its inverse: one
 * rotating about the origin and one about the view center. setRotation recomputes all four
 * together and requests a redraw, so they always match currentAngle. Rotation animates through a
 * 250 ms linear FloatAnimator: animateRotation starts it and drawFrame advances it on each draw
 * pass. The animation makes no progress while MapViewController reports interaction. The point,
 * event and offset helpers share the tmpPoints and tmpPoint scratch fields, so their calls must
 * not interleave.
 */
package app.map.control;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import app.maps.engine.FloatAnimator;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGPoint;

/**
 * 지도 회전 각도와 회전 행렬, 회전 애니메이션을 관리한다.
 */
public class MapRotator {
    /**
     * 원점 기준 회전 행렬
     */
    public final Matrix rotationOnly;

    public final Matrix inverseRotationOnly;
    public final Point tmpPoint;

    /**
     * 뷰 중심 기준 회전 행렬
     */
    public final Matrix rotateMatrix;
    public final Matrix inverseRotateMatrix;
    /**
     * Two-float buffer for Matrix.mapPoints, shared by every point helper so no array is allocated
     * per call.
     */
    public final float[] tmpPoints;

    public final NMapView mapView;
    /**
     * 회전 각도 애니메이터
     */
    public final FloatAnimator animator;
    /**
     * Queried on each animation step; while it reports interaction, no angle is applied.
     */
    public final MapViewController statusHolder;
    /**
     * 회전 애니메이션 진행 여부
     */
    public boolean animating;
    /**
     * 북쪽 정렬 애니메이션 진행 여부
     */
    public boolean northAligned;
    /**
     * 현재 회전 각도 (degrees)
     */
    public float currentAngle;

    public MapRotator(NMapView mapView, MapViewController statusHolder) {
        this.rotateMatrix = new Matrix();
        this.inverseRotateMatrix = new Matrix();
        this.tmpPoints = new float[2];
        this.rotationOnly = new Matrix();
        this.inverseRotationOnly = new Matrix();
        this.tmpPoint = new Point();
        this.mapView = mapView;
        this.statusHolder = statusHolder;
        this.animating = false;
        this.northAligned = false;
        this.animator = new FloatAnimator(new LinearInterpolator(), 250L);
    }

    /**
     * Get the current rotation angle in degrees
     */
    public float getAngle() {
        return currentAngle;
    }

    /**
     * set rotation angle
     */
    public void setRotation(float angle) {
        this.currentAngle = angle;
        // The origin matrix needs no size. The centered matrix below reads the view size at call
        // time and anchors at getWidth()/2 and getHeight()/2 in integer division, so a width of
        // 1081 gives anchor x 540.
        this.rotationOnly.setRotate(angle);
        // Constructs the inverse-rotation matrix: inverseRotationOnly
        if (!rotationOnly.invert(inverseRotationOnly)) {
            // Only logged; when inversion fails, Matrix.invert leaves the inverse unchanged.
            Log.e("NMapRotateAnimation", "Singular matrix " + this.rotationOnly);
        }

        // angle:rotation angle, px:anchor x, py:anchor y
        this.rotateMatrix.setRotate(this.currentAngle, this.mapView.getWidth() / 2, this.mapView.getHeight() / 2);
        // Constructs the inverse-rotation matrix: inverseRotateMatrix
        if (!rotateMatrix.invert(this.inverseRotateMatrix)) {
            Log.e("NMapRotateAnimation", "Singular matrix " + this.rotateMatrix);
        }
        // 화면 다시 그리기
        this.mapView.postInvalidate();
    }

    /**
     * 회전 애니메이션 시작
     *
     * @param targetAngle        target rotation angle (degrees)
     * @param northAlignmentMode true면 북쪽 정렬 애니메이션
     */
    public void animateRotation(float targetAngle, boolean northAlignmentMode) {
        // While a north-alignment animation runs, further requests of either kind are dropped.
        if (northAligned)
            return; //already animating to north-aligned position

        float fromDeg = currentAngle;
        float toDeg = targetAngle;

        // 180도 기준으로 회전 구간 선택
        if (northAlignmentMode) {
            // Above 180, north mode moves forward to 360: from 300 it sweeps 60 degrees to 360
            // instead of 300 degrees back. At 180 or less, it heads straight to targetAngle.
            if (fromDeg > 180.0f) {
                toDeg = 360.0f;
            }
        } else {
            // Otherwise both ends are mapped into the -180..180 range so the sweep crosses 0. From
            // 350 to 10 becomes -10 to 10, a sweep of 20 degrees instead of 340.
            if (toDeg > 180.0f) {
                toDeg -= 360.0f;
            }

            if (fromDeg > 180.0f) {
                fromDeg -= 360.0f;
            }
        }

        // The final angle may end up negative or at 360; setRotation applies whatever value the
        // animator yields.
        animator.setRange(fromDeg, toDeg);
        animator.start(true);
        animating = true;
        northAligned = northAlignmentMode;
        mapView.postInvalidate();
    }

    /**
     * Advances the rotation animation and applies the current angle.
     * While the map is being interacted with, nothing is applied.
     *
     * @return true if another frame is needed
     */
    public final boolean stepAnimation(long drawingTime) {
        // While the user interacts, no angle is applied and false is returned, so no further frame
        // is requested. A north alignment is restarted with start(true) on each such step.
        if (statusHolder.isInteracting()) {
            if (northAligned) {
                animator.start(true);
            }
            return false;
        }
        // Once the animator has finished, the final value is applied once: the first finished step
        // clears animating and returns true, and later steps return false.
        if (animator.isFinished(drawingTime)) {
            if (!animating)
                return false;

            animating = false;
            if (northAligned) {
                northAligned = false;
                // Ending a north alignment also turns off auto-rotate on the view.
                this.mapView.disableAutoRotate();
            }

            setRotation(animator.getFinalValue());
        } else {
            // Mid-animation, the angle is sampled at the draw time, so the frame rate does not
            // change the 250 ms duration.
            setRotation(animator.getValue(drawingTime));
        }
        return true;
    }

    /**
     * Advances the rotation animation during a draw pass.
     *
     * @param c        - The Canvas of this View.
     * @param view     - The view where MapTiles are shown.
     * @param drawTime - The time (in milliseconds) that the draw occured.
     * @return true if the next frame should be drawn
     */
    public boolean drawFrame(Canvas c, NMapView view, long drawTime) {
        // Steps the animation only while animating is set; a true result asks for another frame.
        if (animating) {
            return this.stepAnimation(drawTime);
        }
        return false;
    }

    /**
     * 뷰 중심 기준 회전을 canvas에 적용
     */
    public void applyToCanvas(Canvas canvas) {
        // Uses the center-anchored matrix, so the canvas turns about the middle of the view.
        canvas.concat(this.rotateMatrix);
    }

    /**
     * Applies the rotation around the origin to a point.
     *
     * @param point - the point to transform, in pixel coordinate reference (the
     *              point is modified in place)
     */
    public void rotatePoint(Point point) {
        // The int casts below truncate toward zero, so 10.9 becomes 10 and repeated round trips
        // can drift by a pixel.
        tmpPoints[0] = point.x;
        tmpPoints[1] = point.y;
        this.rotationOnly.mapPoints(tmpPoints);
        point.x = (int) tmpPoints[0];
        point.y = (int) tmpPoints[1];
    }

    /**
     * Applies the rotation around the view center to a point.
     *
     * @param point - the point to transform, in pixel coordinate reference (the
     *              point is modified in place)
     */
    public void rotatePointAroundCenter(Point point) {
        tmpPoints[0] = point.x;
        tmpPoints[1] = point.y;
        this.rotateMatrix.mapPoints(tmpPoints);
        point.x = (int) tmpPoints[0];
        point.y = (int) tmpPoints[1];
    }

    /**
     * Applies the inverse rotation around the view center to a point.
     *
     * @param point - the point to transform, in pixel coordinate reference (the
     *              point is modified in place)
     */
    public void unrotatePoint(Point point) {
        tmpPoints[0] = point.x;
        tmpPoints[1] = point.y;
        inverseRotateMatrix.mapPoints(tmpPoints);
        point.x = (int) tmpPoints[0];
        point.y = (int) tmpPoints[1];
    }

    /**
     * Applies the inverse rotation to a single-pointer motion event.
     *
     * @param event - the motion event to transform (the event is modified in
     *              place)
     */
    public void unrotateEvent(MotionEvent event) {
        // Events with more than one pointer pass through untouched. The legacy TouchCompat always
        // reports one pointer, so on that tier every event is transformed.
        final boolean singleTouch = TouchCompat.getInstance().getPointerCount(event) == 1;
        if (singleTouch) {
            tmpPoints[0] = event.getX();
            tmpPoints[1] = event.getY();
            inverseRotateMatrix.mapPoints(tmpPoints);
            event.setLocation(tmpPoints[0], tmpPoints[1]);
        }
    }

    /**
     * Applies the inverse rotation to an offset vector, with the y axis
     * flipped before and after when {@code flipY} is set.
     *
     * @param geo - the offset to transform (modified in place)
     */
    public void rotateGeoPoint(NGPoint geo, boolean flipY) {
        // Negating n before and after rotates the vector in a frame whose y axis points the other
        // way, then restores that frame.
        if (flipY)
            geo.n = -geo.n;
        tmpPoint.x = geo.m;
        tmpPoint.y = geo.n;
        this.unrotatePoint(tmpPoint);
        int pointX = tmpPoint.x;
        int pointY = tmpPoint.y;
        // Both the offset and (0,0) go through the center-anchored inverse, and subtracting them
        // cancels the anchor translation, leaving a pure inverse rotation. At 180 degrees with
        // center (cx,cy), (10,0) maps to (2cx-10, 2cy) and (0,0) to (2cx, 2cy), giving (-10,0).
        tmpPoint.x = 0;
        tmpPoint.y = 0;
        this.unrotatePoint(tmpPoint);
        geo.m = (pointX - tmpPoint.x);
        geo.n = (pointY - tmpPoint.y);
        if (flipY) {
            geo.n = -geo.n;
        }

    }

    /**
     * Applies the inverse rotation to an offset given as x,y values, with the
     * y value flipped before and after when {@code flipY} is set.
     *
     * @param point an <code>int[]</code> array with <code>length == 2</code>
     *              (modified in place)
     */
    public void rotateIntPair(int[] point, boolean flipY) {
        // Same steps as rotateGeoPoint, with point[0] as x and point[1] as y; the array must hold
        // at least two values.
        if (flipY)
            point[1] = -point[1];
        tmpPoint.x = point[0];
        tmpPoint.y = point[1];
        this.unrotatePoint(tmpPoint);
        int pointX = tmpPoint.x;
        int pointY = tmpPoint.y;
        tmpPoint.x = 0;
        tmpPoint.y = 0;
        this.unrotatePoint(tmpPoint);
        point[0] = (pointX - tmpPoint.x);
        point[1] = (pointY - tmpPoint.y);
        if (flipY) {
            point[1] = -point[1];
        }
    }

    /**
     * 현재 각도로 회전 행렬을 다시 계산
     */
    public void reapplyAngle() {
        // Rebuilds all matrices from the stored angle, picking up the current view width and
        // height.
        setRotation(currentAngle);
    }

    /**
     * whether a north-alignment animation is in progress
     */
    public boolean isNorthAligned() {
        return northAligned;
    }

}
