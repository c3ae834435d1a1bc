/*
 * Every conversion runs through the shared point array: worldToScreen and screenToWorld leave
 * their result there, and the public methods read it straight away, so a caller must read point
 * before starting the next conversion. Map units become world pixels through worldX and worldY and
 * come back through absX and absY, using GeoConverter's resolutions for the model's zoom level.
 * Screen placement then applies the overlay scale, the view size and the center offset.
 * applyZoomTransform installs a snapshot matrix and its inverse, and resetZoomTransform drops the
 * matrix.
 */
package app.map.control;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.map.loader.TileImage;
import app.map.loader.TileManager;
import app.maps.engine.GeoConverter;
import app.maps.engine.TileRect;
import app.maps.engine.TileSize;
import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

/**
 * Converts between screen pixels, map points (GeoConverter units) and geo points for one view.
 * World pixels are the tile grid pixels of the current zoom, y growing northward; the model's
 * center sits at the view center (plus the center offset), and each world pixel covers the tile
 * renderer's scale in screen pixels. While a snapshot zoom runs, screen positions also go through
 * its matrix.
 */
public class MapProjection {
    /**
     * Supplies the zoom level, the center in world pixels and the overlay whose scale every
     * conversion uses.
     */
    public final TileManager model;
    /**
     * The view size stays 0 until setSize, and isReady is false until both dimensions are
     * positive.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Moves where the model center is drawn: m shifts it right, and n shifts it up because it is
     * subtracted from screen y.
     */
    public final NGPoint centerOffset = new NGPoint();

    /**
     * Non-null only between applyZoomTransform and resetZoomTransform; while it is set, both
     * conversions take the snapshot path.
     */
    public Matrix zoomMatrix;
    /**
     * Holds the inverse of zoomMatrix, or the identity when the matrix cannot be inverted.
     */
    public final Matrix zoomInverse = new Matrix();
    /**
     * These four values describe the snapshot: its scale, the geo point it is anchored at, and the
     * screen pivot where that point is drawn.
     */
    public float zoomScale;
    public NGeoPoint zoomGeo;
    public float zoomPivotX;
    public float zoomPivotY;
    /**
     * Scratch output of worldToScreen and screenToWorld, overwritten by every conversion.
     */
    public final float[] point = new float[2];
    /**
     * The fractional world pixels that rounding dropped from the last scroll step, x first and
     * then y.
     */
    public final float[] scrollRest = new float[2];

    public MapProjection(TileManager model) {
        this.model = model;
    }

    public float getScale() {
        // Falls back to 1 when the model has no overlay.
        return model.overlay != null ? model.overlay.getScale() : 1.0f;
    }

    public boolean isScaleAllowed(float scale) {
        return scale > 0.0f;
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Tells the model how many world pixels the view spans, rounded up so a partial pixel at
        // the edge is still covered: 1080 by 1920 at scale 1.5 gives 720 by 1280, and 1081 wide
        // gives ceil(720.67) = 721.
        float scale = getScale();
        model.moveToScreen((int) Math.ceil(width / scale), (int) Math.ceil(height / scale));
    }

    public boolean sizeChanged(int width, int height) {
        return width != viewWidth || height != viewHeight;
    }

    public boolean isReady() {
        return viewWidth > 0 && viewHeight > 0;
    }

    public void setCenterOffset(NGPoint offset) {
        // Copies the coordinates, so later changes to the caller's point do not move the map.
        centerOffset.m = offset.m;
        centerOffset.n = offset.n;
    }

    public void applyZoomTransform(Matrix matrix, float scale, NGeoPoint geoPoint, float pivotX, float pivotY) {
        // The matrix is copied, so the caller may keep changing its own; when it has no inverse,
        // zoomInverse becomes the identity and the inverse step of screenToWorld leaves points
        // unchanged.
        zoomMatrix = new Matrix(matrix);
        if (!zoomMatrix.invert(zoomInverse)) {
            zoomInverse.reset();
        }
        zoomScale = scale;
        zoomGeo = geoPoint;
        zoomPivotX = pivotX;
        zoomPivotY = pivotY;
    }

    public void resetZoomTransform() {
        // Only the matrix is cleared; the other zoom fields stay as they were but are ignored
        // while zoomMatrix is null.
        zoomMatrix = null;
    }

    public boolean isTileGridUsable() {
        // False when there is no overlay, because the scale is then exactly 1.
        return getScale() > 1.0f;
    }

    public boolean usesDirectRender() {
        // Needs both no snapshot zoom and a scale of exactly 1, compared as a float.
        return zoomMatrix == null && getScale() == 1.0f;
    }

    public TileSize getTileSize() {
        // Returns the view size in screen pixels as a new object on each call.
        return new TileSize(viewWidth, viewHeight);
    }

    /**
     * Screen pixels to world pixels: scales a distance in place.
     */
    public void toMapDistance(NGPoint distance) {
        float scale = getScale();
        // Each axis rounds to the nearest integer, so at scale 2 a 3-pixel move becomes round(1.5)
        // = 2 and a 1-pixel move becomes round(0.5) = 1.
        distance.m = Math.round(distance.m / scale);
        distance.n = Math.round(distance.n / scale);
    }

    /**
     * Like toMapDistance for a scroll: the part of each scroll that the rounding drops is added to
     * the next one, so that a drag in small steps moves the map as far as the finger.
     */
    public void toMapScroll(NGPoint distance) {
        float scale = getScale();
        // Example at scale 2 with two 1-pixel steps: the first gives x = 0.5, which rounds to 1
        // and leaves -0.5; the second gives 0.5 - 0.5 = 0, which rounds to 0 and leaves 0. That is
        // 1 world pixel in total for 2 screen pixels.
        float x = distance.m / scale + scrollRest[0];
        float y = distance.n / scale + scrollRest[1];
        distance.m = Math.round(x);
        distance.n = Math.round(y);
        scrollRest[0] = x - distance.m;
        scrollRest[1] = y - distance.n;
    }

    /** A new drag starts without the last one's remainder. */
    public void resetScroll() {
        scrollRest[0] = scrollRest[1] = 0.0f;
    }

    public float metersToPixels(NGeoPoint at, float meters) {
        // The result is inversely proportional to GeoConverter's horizontal resolution at the
        // current zoom and proportional to the overlay scale.
        return meters * 10.0f * 256.0f / GeoConverter.getResolution(model.getZoomLevel()) * getScale();
    }

    public Rect toMapRect(Rect geoE6, Rect out) {
        // The rect holds degrees times 1e6: each corner is divided back to degrees, with left and
        // right as longitudes and top and bottom as latitudes. out is reused when given and
        // allocated otherwise.
        NGPoint leftTop = GeoConverter.lonLatToPoint(geoE6.left / 1E6, geoE6.top / 1E6);
        NGPoint rightBottom = GeoConverter.lonLatToPoint(geoE6.right / 1E6, geoE6.bottom / 1E6);
        if (out == null) {
            out = new Rect();
        }
        out.set(leftTop.m, leftTop.n, rightBottom.m, rightBottom.n);
        return out;
    }

    public void toPixel(NGPoint mapPoint, Point out) {
        // Always applies the snapshot zoom when one is set; out must not be null.
        worldToScreen(worldX(mapPoint.m), worldY(mapPoint.n), true);
        out.set(Math.round(point[0]), Math.round(point[1]));
    }

    public Point toPixels(NGeoPoint geoPoint, Point out, boolean transformed) {
        // Unlike toPixel, takes a geo point, lets the caller skip the snapshot zoom by passing
        // transformed false, and allocates out when it is null.
        NGPoint mapPoint = GeoConverter.geoToPoint(geoPoint);
        worldToScreen(worldX(mapPoint.m), worldY(mapPoint.n), transformed);
        if (out == null) {
            out = new Point();
        }
        out.set(Math.round(point[0]), Math.round(point[1]));
        return out;
    }

    public NGPoint fromPixelsToMapPoint(int x, int y) {
        // Goes back through the inverse snapshot when a zoom is active, then converts to map units
        // with absX and absY.
        screenToWorld(x, y);
        return new NGPoint(absX(point[0]), absY(point[1]));
    }

    public NGeoPoint fromPixels(int x, int y) {
        // Chains fromPixelsToMapPoint with GeoConverter.pointToGeoPoint.
        return GeoConverter.pointToGeoPoint(fromPixelsToMapPoint(x, y));
    }

    public void fillTile(TileImage tile, TileRect screenRect, RectF viewRect) {
        TileRect bounds = tile.getViewport();
        // World y grows northward, so the viewport's getBottom (the larger y) is the tile's
        // northern edge and lands at the screen top, while getTop lands at the screen bottom.
        worldToScreen(bounds.getLeft(), bounds.getBottom(), true);
        float left = point[0];
        float top = point[1];
        worldToScreen(bounds.getRight(), bounds.getTop(), true);
        // viewRect keeps the exact float edges for drawing.
        viewRect.set(left, top, point[0], point[1]);
        screenRect.setOrigin(Math.round(left), Math.round(top));
        // Rounding each edge and then subtracting keeps neighbouring tiles edge to edge. Left 10.4
        // and right 20.6 give origin 10 and width 21 - 10 = 11, whereas rounding the width 10.2
        // would give 10 and leave a gap.
        screenRect.setSize(Math.round(point[0]) - Math.round(left), Math.round(point[1]) - Math.round(top));
    }

    /**
     * The map rectangle (map units, y northward) under a screen rectangle; zoom independent.
     */
    public TileRect projectRect(TileRect screenRect) {
        // The screen rect's bottom (the larger screen y) is the southern edge, so its world point
        // becomes the map rect's origin; the screen top supplies the northern edge.
        screenToWorld(screenRect.getLeft(), screenRect.getBottom());
        int left = absX(point[0]);
        int bottom = absY(point[1]);
        screenToWorld(screenRect.getRight(), screenRect.getTop());
        TileRect rect = new TileRect();
        rect.setOrigin(left, bottom);
        // The size is taken from the absolute corners, so it is in map units, not pixels.
        rect.setSize(absX(point[0]) - left, absY(point[1]) - bottom);
        return rect;
    }

    public TileRect getTileRect() {
        // A rect at the screen origin with the view size, which is the whole view.
        TileRect screen = new TileRect();
        screen.setSize(viewWidth, viewHeight);
        return projectRect(screen);
    }

    public final float worldX(int mapX) {
        // Subtracts a fixed map-unit origin in long arithmetic, so the difference cannot overflow
        // int, then scales so that one resolution of map units spans 256 world pixels. absX undoes
        // this.
        return (float) ((mapX - 340901120L) * 256.0 / GeoConverter.getResolution(model.getZoomLevel()));
    }

    public final float worldY(int mapY) {
        // Same as worldX, but with its own origin and the vertical resolution.
        return (float) ((mapY - 141928960L) * 256.0 / GeoConverter.getVerticalResolution(model.getZoomLevel()));
    }

    public final int absX(float worldX) {
        // The inverse of worldX, rounded to the nearest map unit, so a round trip matches only to
        // within that rounding.
        return (int) Math.round(worldX * (double) GeoConverter.getResolution(model.getZoomLevel()) / 256.0 + 340901120L);
    }

    public final int absY(float worldY) {
        return (int) Math.round(worldY * (double) GeoConverter.getVerticalResolution(model.getZoomLevel()) / 256.0 + 141928960L);
    }

    /**
     * Leaves the screen position of the world pixel in point.
     */
    public final void worldToScreen(float worldX, float worldY, boolean transformed) {
        float scale = getScale();
        // Screen x and world x both grow rightward, so the offset is added. Screen y grows
        // downward while world y grows northward, so both the world difference and centerOffset.n
        // are subtracted.
        point[0] = viewWidth / 2.0f + centerOffset.m + (worldX - model.center.m) * scale;
        point[1] = viewHeight / 2.0f - centerOffset.n - (worldY - model.center.n) * scale;
        // The snapshot path. x and y are saved first because the recursive call, made with false,
        // overwrites point with the pivot's untransformed screen position. The point's distance
        // from the pivot is then scaled by zoomScale around the stored screen pivot, and the
        // matrix is applied last. Example: screen x 300, pivot drawn at 200, zoomScale 2 and
        // zoomPivotX 250 give 250 + 100 × 2 = 450 before the matrix.
        if (transformed && zoomMatrix != null) {
            float x = point[0];
            float y = point[1];
            NGPoint pivot = GeoConverter.geoToPoint(zoomGeo);
            worldToScreen(worldX(pivot.m), worldY(pivot.n), false);
            point[0] = zoomPivotX + (x - point[0]) * zoomScale;
            point[1] = zoomPivotY + (y - point[1]) * zoomScale;
            zoomMatrix.mapPoints(point);
        }
    }

    /**
     * Leaves the world pixel under the screen position in point.
     */
    public final void screenToWorld(float x, float y) {
        point[0] = x;
        point[1] = y;
        if (zoomMatrix != null) {
            // Reverses worldToScreen step by step, in the opposite order: inverse matrix first,
            // then the pivot scaling, then the view placement.
            zoomInverse.mapPoints(point);
            x = point[0];
            y = point[1];
            NGPoint pivot = GeoConverter.geoToPoint(zoomGeo);
            worldToScreen(worldX(pivot.m), worldY(pivot.n), false);
            // Continuing the worldToScreen example, 450 after the inverse matrix gives 200 + (450
            // - 250) / 2 = 300.
            point[0] += (x - zoomPivotX) / zoomScale;
            point[1] += (y - zoomPivotY) / zoomScale;
        }
        float scale = getScale();
        // Reverses the placement: at scale 2, a width of 1000 and no offset, screen x 700 lands
        // (700 - 500) / 2 = 100 world pixels east of the center.
        float worldX = model.center.m + (point[0] - viewWidth / 2.0f - centerOffset.m) / scale;
        point[1] = model.center.n - (point[1] - viewHeight / 2.0f + centerOffset.n) / scale;
        point[0] = worldX;
    }
}
