/*
 * Captures the map into a bitmap and draws that bitmap scaled and then faded while the real zoom
 * level changes underneath it. startZoom handles a free scale from a pinch and zoomStep handles a
 * one-level step. Each captures a snapshot if none exists, records the focus point, maps the pivot
 * into bitmap coordinates and installs a 250 ms scale in animationSet. drawFrame runs each frame:
 * it samples the set into transform through applyAnimation, paints the bitmap, appends a 100 ms
 * fade once the scale ends, and tears everything down when the fade ends. The snapshot must exist
 * before animateScale, zoomScale, applyAnimation or animateScaleToZoom run, since each reads it
 * without a null check.
 */
package app.map.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import app.map.loader.TileImage;
import app.map.loader.TileManager;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;

public class MapZoomAnimation {
    /**
     * Snapshot bitmaps use this config, except under auto-rotate where captureSnapshot picks
     * RGB_565.
     */
    public static final Bitmap.Config bitmapConfig = TileImage.defaultConfig;

    /**
     * Holds one captured frame: the bitmap, the focus as a geo point and a screen point, the pivot
     * in bitmap coordinates and the zoom level at capture.
     */
    public static class Snapshot {

        public Bitmap bitmap;
        public NGeoPoint geoPoint;
        public Point screenPoint;
        public float zoomFactor;
        public int zoomLevel;
        /**
         * Holds the focus point after it is mapped through the inverse of the current transform,
         * so it names a bitmap pixel rather than a screen pixel.
         */
        public final float[] pivot = new float[2];
        /**
         * Set from the tileRenderer.updateCache result; while true, recycle drops the reference
         * but leaves the bitmap alive.
         */
        public boolean keepBitmap;

        public Snapshot() {
            zoomFactor = 1.0f;
        }

        /**
         * Calling this again does nothing, because the first call already nulled the bitmap.
         */
        public void recycle() {
            if (bitmap != null) {
                if (!keepBitmap) bitmap.recycle();
                bitmap = null;
            }
        }
    }

    public final MapViewController mapController;
    public final MapProjection projection;
    public final NMapView mapView;
    public final TileManager zoomState;
    public final TileRenderer tileRenderer;
    public final Transformation transform = new Transformation();
    public final AnimationSet animationSet = new AnimationSet(false);
    /**
     * Non-null exactly while a zoom animation is active, as isActive reports.
     */
    public Snapshot snapshot;
    /**
     * Becomes true once the fade has been appended; drawFrame tears down only when the set ends
     * with this flag set.
     */
    public boolean finishing;
    /**
     * Long.MAX_VALUE means no hold is pending.
     */
    public long holdUntil;
    public final Paint paint = new Paint();
    public int backgroundColor;

    public MapZoomAnimation(NMapView mapView, TileManager zoomState,
            MapViewController mapViewController, MapProjection proj) {
        this.mapView = mapView;
        this.tileRenderer = mapView.getMapTileRenderer();
        this.mapController = mapViewController;
        this.zoomState = zoomState;
        this.projection = proj;
        snapshot = null;
        finishing = false;
        holdUntil = Long.MAX_VALUE;
        paint.setFilterBitmap(true);
        backgroundColor = 0xFFF0EDE8;
    }

    /**
     * Replaces whatever the set held with one linear scale around the pivot. Sizes of zero are
     * passed because the pivot is already in absolute pixels. Fill-after keeps the final scale
     * once the animation ends, so the bitmap stays scaled while the next phase waits.
     */
    public final void animateScale(float startScale, float endScale) {
        float[] pivot = snapshot.pivot;
        ScaleAnimation anim = new ScaleAnimation(
                startScale, endScale, startScale, endScale, pivot[0],
                pivot[1]);

        anim.setFillAfter(true);
        anim.setDuration(250L);
        anim.initialize(0, 0, 0, 0);
        anim.startNow();
        anim.setInterpolator(new LinearInterpolator());

        finishing = false;
        animationSet.getAnimations().clear();
        animationSet.addAnimation(anim);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Equal levels give the free pinch factor; otherwise only the direction counts. For example,
     * arguments (11, 10) give 0.5, (10, 11) give 2.0, and a gap of two levels still gives 2.0.
     */
    public final float zoomScale(int currentZoomLevel, int targetZoomLevel) {
        return currentZoomLevel == targetZoomLevel ? snapshot.zoomFactor :
                                             currentZoomLevel > targetZoomLevel ? 0.5f : 2.0f;
    }

    public boolean isActive() {
        return snapshot != null;
    }

    /**
     * A later call while a snapshot exists skips the capture and only restarts the scale, so a
     * whole pinch reuses one bitmap and one pivot.
     */
    public boolean startZoom(float currentScale, float targetScale,
            int screenX, int screenY) {
        if (snapshot == null) {
            captureSnapshot();
            mapView.getMapStateReporter().notifyStateChanged(1, 1);
            mapController.endTouch();

            snapshot.geoPoint = projection.fromPixels(screenX, screenY);
            snapshot.screenPoint = new Point(screenX, screenY);

            float[] pivot = snapshot.pivot;
            pivot[0] = screenX;
            pivot[1] = screenY;
            Matrix inv = new Matrix();
            // If the matrix cannot be inverted, inv stays the identity and the pivot keeps its
            // screen coordinates.
            if (!transform.getMatrix().invert(inv)) {
                Log.e("NMapZoomAnimation",
                        "Singular matrix " + transform.getMatrix());
            }
            inv.mapPoints(snapshot.pivot);
            if (!mapController.isRotateEnabled() && !mapView.isCenter(screenX, screenY)) {
                Point center = projection.toPixels(snapshot.geoPoint, null, false);
                mapController.moveTo(center.x - screenX, center.y - screenY, false);
            }
        }
        // For example, currentScale 1.0 and targetScale 2.0 store 0.5.
        snapshot.zoomFactor = currentScale / targetScale;

        // The transform is cleared only after it has been used to map the pivot, which therefore
        // reflects the previous frame.
        transform.clear();
        animateScale(currentScale, targetScale);

        long curTime = AnimationUtils.currentAnimationTimeMillis();
        applyAnimation(curTime);

        mapView.invalidate();

        return true;
    }

    public boolean isDone(long curTime) {
        return snapshot == null || finishing || animationSet.hasEnded();
    }

    public boolean consumeSnapshot(Bitmap bitmap) {
        if (snapshot != null && bitmap == snapshot.bitmap) {
            snapshot.keepBitmap = false;
            return false;
        }
        return true;
    }

    /**
     * Runs in two phases. When the scale ends and any hold has passed, the touch is finished and a
     * 100 ms fade is appended. When the fade ends, everything is torn down. Returns true while
     * more frames are needed.
     */
    public boolean drawFrame(Canvas canvas, NMapView mapState, long curTime) {
        if (snapshot == null) {
            return false;
        }

        // During the fade the background is not painted, so the fading bitmap blends over what the
        // canvas already holds.
        if (!isDone(curTime)) {
            canvas.drawColor(backgroundColor);
        }
        if (curTime > holdUntil) {
            holdUntil = Long.MAX_VALUE;
        }

        applyAnimation(curTime);

        // Alpha stays 1.0 during the scale and drops across the fade; halfway through, 0.5 * 255
        // gives 127.
        paint.setAlpha((int)(transform.getAlpha() * 255.0F));

        canvas.save();
        canvas.concat(transform.getMatrix());
        canvas.drawBitmap(snapshot.bitmap, 0.0F, 0.0F, paint);
        canvas.restore();

        if (animationSet.hasEnded()) {
            if (finishing) {
                // The level still matches the capture only when no step changed it, so only that
                // case hands the focus point to zoomAt.
                if (zoomState.getZoomLevel() == snapshot.zoomLevel)
                    mapView.getMapZoomController().zoomAt(snapshot.geoPoint, snapshot.screenPoint);
                animationSet.getAnimations().clear();
                snapshot.recycle();
                snapshot = null;
                finishing = false;
                projection.resetZoomTransform();
                mapView.getMapStateReporter().notifyStateChanged(1, 2);
                tileRenderer.refresh(true);
                return false;
            }
            // A step with hold keeps the scaled snapshot on screen until its hold time has passed.
            if (holdUntil != Long.MAX_VALUE) {
                return true;
            }
            // The fade is added next to the finished scale, so the fill-after scale still applies
            // while the bitmap fades.
            mapController.finishTouch(true);
            finishing = true;
            fadeOut();
        }
        return true;
    }

    /**
     * Returns false without touching state when there is no next or previous level, or when that
     * level is invalid. An existing snapshot is reused, so repeated presses keep scaling the same
     * bitmap from its current scale.
     */
    public boolean zoomStep(boolean zoomIn, boolean hold, int screenX, int screenY) {
        int currentLevel = zoomState.getZoomLevel();
        int targetLevel = zoomIn ? zoomState.getNextZoom() :
                                                    zoomState.getPrevZoom();

        if (currentLevel == targetLevel || !zoomState.isZoomValid(targetLevel)) {
            return false;
        }

        if (snapshot == null) {
            captureSnapshot();
        }
        mapView.getMapStateReporter().notifyStateChanged(1, 1);
        mapController.endTouch();

        snapshot.geoPoint = projection.fromPixels(screenX, screenY);
        snapshot.screenPoint = new Point(screenX, screenY);

        float[] pivot = snapshot.pivot;
        pivot[0] = screenX;
        pivot[1] = screenY;
        Matrix inv = new Matrix();
        if (!transform.getMatrix().invert(inv)) {
            Log.e("NMapZoomAnimation",
                    "Singular matrix " + transform.getMatrix());
        }
        inv.mapPoints(snapshot.pivot);

        // With rotation enabled the zoom is anchored at the focus point; otherwise the map zooms
        // and is then shifted by moveTo.
        if (mapController.isRotateEnabled()) {
            mapController.setZoomAtPoint(targetLevel, snapshot.geoPoint, snapshot.screenPoint);
        } else {
            mapController.zoomTo(targetLevel);
        }

        if (!mapController.isRotateEnabled() && !mapView.isCenter(screenX, screenY)) {
            Point center = projection.toPixels(snapshot.geoPoint, null, false);
            mapController.moveTo(center.x - screenX, center.y - screenY, false);
        }

        animateScaleToZoom();
        long curTime = AnimationUtils.currentAnimationTimeMillis();
        applyAnimation(curTime);
        if (hold) {
            // keep the snapshot on screen a little longer after a button zoom
            holdUntil = AnimationUtils.currentAnimationTimeMillis() + 300L;
        }
        return true;
    }

    public NGeoPoint getSnapshotGeoPoint() {
        return snapshot != null ? snapshot.geoPoint : null;
    }

    /**
     * Samples the set at curTime and passes the matrix to the projection. The factor it passes is
     * the inverse of the one animateScaleToZoom targets, because the arguments are swapped.
     */
    public final void applyAnimation(long curTime) {
        animationSet.getTransformation(curTime, transform);
        projection.applyZoomTransform(transform.getMatrix(),
                zoomScale(zoomState.getZoomLevel(), snapshot.zoomLevel), snapshot.geoPoint,
                snapshot.pivot[0], snapshot.pivot[1]);
    }

    public Point getSnapshotPoint() {
        return snapshot != null ? snapshot.screenPoint : null;
    }

    /**
     * Performs the same teardown as the end of drawFrame, but without zoomAt. finishTouch is
     * skipped when finishing is set because drawFrame already called it before the fade.
     */
    public void cancelAnimation() {
        if (snapshot != null) {
            if (!finishing) mapController.finishTouch(true);
            animationSet.getAnimations().clear();
            snapshot.recycle();
            snapshot = null;
            finishing = false;
            projection.resetZoomTransform();
            mapView.getMapStateReporter().notifyStateChanged(1, 2);
            tileRenderer.refresh(true);
        }
    }

    public final void animateScaleToZoom() {
        // Scaling a unit radius yields the scale the matrix currently applies, so a new step
        // continues from where the last one stopped. For example, 2.0 after one finished 2x step.
        float startScale = transform.getMatrix().mapRadius(1.0F);
        // For example, snapshot level 10 and current level 11 give an end scale of 2.0.
        float endScale = zoomScale(snapshot.zoomLevel, zoomState.getZoomLevel());

        float[] pivot = snapshot.pivot;
        ScaleAnimation anim = new ScaleAnimation(
                startScale, endScale, startScale, endScale, pivot[0],
                pivot[1]);

        anim.setFillAfter(true);
        anim.setDuration(250L);
        anim.initialize(0, 0, 0, 0);
        anim.startNow();
        anim.setInterpolator(new LinearInterpolator());

        finishing = false;
        animationSet.getAnimations().clear();
        animationSet.addAnimation(anim);
    }

    /**
     * Unlike animateScale, this appends to the set instead of clearing it, so the scale's
     * fill-after matrix stays in effect during the fade.
     */
    public final void fadeOut() {
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setFillAfter(true);
        anim.setDuration(100L);
        anim.initialize(0, 0, 0, 0);
        anim.startNow();
        animationSet.addAnimation(anim);
    }

    /**
     * Renders tiles and the overlays that pass the filter into a bitmap the size of the view.
     * Overlays that are hidden or not clickable are left out.
     */
    public final void captureSnapshot() {
        Snapshot snapshot = new Snapshot();
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // The bitmap matches the view size, so it can be drawn at 0,0 with no offset.
        snapshot.bitmap = Bitmap.createBitmap(width, height,
                                              mapView.isAutoRotate() ? Bitmap.Config.RGB_565 : bitmapConfig);
        Canvas canvas = new Canvas(snapshot.bitmap);
        tileRenderer.draw(canvas);

        long drawingTime = mapView.getDrawingTime();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay.isHidden()) {
                continue;
            }
            if (!overlay.isClickable()) {
                continue;
            }
            // Focus is switched on for the draw and switched off right after it.
            overlay.onFocusChanged(true);
            overlay.dispatchDraw(canvas, mapView, false, drawingTime);
            overlay.onFocusChanged(false);
        }

        snapshot.zoomLevel = zoomState.getZoomLevel();

        // The transform is reset to identity together with the new snapshot, so the new bitmap
        // starts unscaled.
        transform.clear();
        this.snapshot = snapshot;

        snapshot.keepBitmap =
            tileRenderer.updateCache(mapView.getWidth(), mapView.getHeight(),
                                                                         snapshot.bitmap);
    }
}
