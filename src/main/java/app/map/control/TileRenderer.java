/*
 * Draws the grid of tiles that TileManager reports as visible, placing each through MapProjection.
 * A blank tile stands in for any tile that is still requested, deferred or expired.
 * renderVisibleTiles walks the inclusive tile range and calls drawTile for each slot. drawTile
 * either paints the tile or, given a null canvas, only counts covered pixels, adding to
 * renderedPixels normally or to cachedPixels while renderingToCache is set. updateCache uses those
 * counts to keep a snapshot of a frame in cachedBitmap, and drawCachedTile paints the matching
 * part of it over blank slots until real tiles cover more than 80% of the screen size.
 * setBlankTile, setProjector and setMapModel must all be called before the first draw.
 */
package app.map.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import app.map.loader.TileImage;
import app.map.loader.TileManager;
import app.map.loader.TileScaler;
import app.maps.engine.AppSettings;
import app.maps.engine.MathUtils;
import app.maps.engine.TileRect;
import app.maps.engine.TileSize;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGPoint;

/**
 * To draw map tiles.
 */
public final class TileRenderer extends TileScaler {

    /**
     * 캐시 비트맵으로 전달받은 버퍼를 그대로 사용하는지 여부
     */
    public static boolean reuseCacheBuffer = true;

    /**
     * Supplies the tile range, the tile images and the map modes. It is read on every draw, so it
     * must be set before drawing starts.
     */
    public TileManager mapModel;
    /**
     * Places tiles on screen with fillTile, reports the screen tile size, and converts a screen
     * rect with projectRect so it can be compared with cachedRect.
     */
    public MapProjection projector;

    /**
     * 현재 drawing tile rect (cached for reuse)
     */
    public final TileRect tileBounds;

    /**
     * 화면 영역 (원점과 타일 크기)
     */
    public final TileRect cacheBounds;
    /**
     * fillTile이 채우는 타일의 화면 좌표
     */
    public final RectF viewRect;
    public final NMapView mapView;
    public Paint filterPaint;
    /**
     * Pixels covered by real, non-blank tiles in the last on-screen pass. Zero makes updateCache
     * skip, and a high share of the screen size drops the cache.
     */
    public int renderedPixels;
    /**
     * The same count for the last pass run with renderingToCache set; a new snapshot is kept only
     * when it is above zero.
     */
    public int cachedPixels;
    /**
     * Snapshot drawn under blank slots. It pairs with cachedRect, the tile rect the snapshot
     * covers, and recycleCache resets both together.
     */
    public Bitmap cachedBitmap;
    public TileRect cachedRect;
    /**
     * drawCachedTile cache Rect
     */
    public final Rect srcRect;

    /**
     * drawCachedTile screen Rect
     */
    public final RectF dstRect;

    /**
     * whether rendering into off-screen cache
     */
    public boolean renderingToCache;
    /**
     * whether the cache bitmap has an alpha channel
     */
    public boolean cacheHasAlpha;

    /**
     * 아직 이미지가 없는 타일 자리에 그리는 빈 타일
     */
    public Bitmap blankTile;

    /**
     * 잠금 상태에서 타일 경계를 그리는 Paint
     */
    public Paint outlinePaint;

    public TileRenderer(NMapView view) {
        this.srcRect = new Rect();
        this.dstRect = new RectF();
        this.tileBounds = new TileRect();
        this.cacheBounds = new TileRect();
        this.viewRect = new RectF();
        this.filterPaint = null;
        this.cachedBitmap = null;
        this.cachedRect = null;
        this.renderingToCache = false;
        this.cacheHasAlpha = false;
        this.blankTile = null;
        this.mapView = view;
        this.blankTile = null;
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setProjector(MapProjection proj) {
        this.projector = proj;
    }

    public void setMapModel(TileManager model) {
        this.mapModel = model;
    }

    //region Pixel ops

    public void invalidateView() {
        mapView.postInvalidate();
    }

    /**
     * View size changed
     */
    public void onViewChanged(int viewWidth, int viewHeight) {
        mapView.postInvalidate();
    }
    //endregion

    //region initialize/ resource management

    public void setBlankTile(Bitmap bitmap) {
        // A wrong size only logs a warning; the bitmap is still used as given.
        if (bitmap.getWidth() != 256 || bitmap.getHeight() != 256) {
            Log.w("NMapTileRenderer", "NMapView should have a blank tile image with size of 256x256, not of "
                    + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        this.blankTile = bitmap;
    }

    public void scaleBlankTile(Bitmap source, float scale) {
        // The old blank tile is recycled unless it is the source itself, because scaleBitmap still
        // has to read the source.
        if (this.blankTile != source) {
            this.blankTile.recycle();
        }
        setScale(scale);
        this.blankTile = scaleBitmap(source, null, TileImage.defaultConfig);
    }

    /**
     * whether tile grid usable
     */
    @Override
    public boolean usesTileGrid() {
        // Both the global setting and the projector must agree; with the setting off, the
        // projector is not consulted.
        return AppSettings.tileGridEnabled ? projector.isTileGridUsable() : false;
    }

    //endregion

    //region Frame draw

    /**
     * Whether any tile in the visible range is in the expired state.
     */
    public boolean hasExpiredTiles() {
        NGPoint start = mapModel.getFirstTile();
        NGPoint end = mapModel.getLastTile();

        // Both ends of the range are inclusive, and the first expired tile found ends the scan.
        for (int x = start.m; x <= end.m; x++) {
            for (int y = start.n; y <= end.n; y++) {
                TileImage tile = mapModel.getTileAt(x, y, false);
                if (tile != null && tile.isExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    //endregion

    //region Tile drawing

    /**
     * 갱신된 타일이 화면에 보이면 다시 그린다
     */
    @Override
    public void updateTile(TileImage tile) {
        // With a null canvas, drawTile only tests visibility and counts pixels, so an off-screen
        // update costs no drawing. The count still goes to renderedPixels, since renderingToCache
        // is normally false here.
        TileRect renderedRect = drawTile(tile, null);
        if (renderedRect != null) {
            // Uses invalidate rather than postInvalidate, so this path is expected to run on the
            // UI thread.
            mapView.invalidate();
        }
    }

    //endregion

    //region Offscreen cache

    /**
     * 현재 보이는 타일을 오프스크린 캐시로 렌더링한다.
     * 전달받은 버퍼를 캐시로 사용한 경우에만 true를 반환한다.
     */
    public boolean updateCache(int bufferWidth, int bufferHeight, Bitmap reuseBuffer) {
        // No snapshot is taken while a target layer exists, or when the last on-screen pass drew
        // no real tile.
        if (mapModel.hasTargetLayer())
            return false;
        // 그려진 타일이 없으면 캐시하지 않음
        if (renderedPixels == 0)
            return false;
        // The previous snapshot is released first, so an empty render leaves no cache at all.
        recycleCache();
        if (reuseCacheBuffer) {
            renderingToCache = true;
            // With a null canvas nothing is drawn: the pass only counts real-tile pixels. The
            // caller's buffer is adopted as the snapshot when any were found.
            renderVisibleTiles(null);
            renderingToCache = false;
            if (cachedPixels > 0) {
                this.cachedBitmap = reuseBuffer;
                this.cachedRect = projector.getTileRect();
                return true;
            }
            return false;
        }

        // Auto-rotate uses RGB_565, which has no alpha, so blank tiles are baked into the cache.
        // An ARGB_8888 buffer is cleared to transparent, and cacheHasAlpha makes drawTile leave
        // blank slots transparent.
        Bitmap.Config config = TileImage.defaultConfig;
        if (mapView.isAutoRotate()) {
            config = Bitmap.Config.RGB_565;
        }
        Bitmap createBitmap = Bitmap.createBitmap(bufferWidth, bufferHeight, config);
        if (createBitmap != null) {
            Canvas canvas = new Canvas(createBitmap);
            if (config == Bitmap.Config.ARGB_8888) {
                canvas.drawColor(Color.TRANSPARENT);
                cacheHasAlpha = true;
            } else {
                cacheHasAlpha = false;
            }
            // renderingToCache sends the pixel count to cachedPixels and keeps the draw helpers
            // from painting the old snapshot into the new one.
            renderingToCache = true;
            renderVisibleTiles(canvas);
            renderingToCache = false;
            if (cachedPixels > 0) {
                this.cachedBitmap = createBitmap;
                this.cachedRect = projector.getTileRect();
            } else {
                // A buffer with no real-tile pixels is recycled at once rather than kept.
                createBitmap.recycle();
            }
        }
        // False here even when a new bitmap became the cache, because the caller's buffer was not
        // taken.
        return false;
    }

    /**
     * Optionally updates the drag tiles, then redraws the view.
     */
    public void refresh(boolean fullRefresh) {
        if (fullRefresh) {
            mapModel.updateDragTiles();
        }
        invalidateView();
    }
    //endregion

    //region Canvas rendering core

    public void draw(Canvas c) {
        // save and restore keep any canvas state changed during tile drawing from reaching later
        // drawing on the same canvas.
        c.save();
        renderVisibleTiles(c);
        c.restore();
    }

    /**
     * 보이는 범위의 모든 타일을 그린다. canvas가 null이면 덮인 픽셀 수만 센다.
     * 실제 타일이 화면을 충분히 덮으면 캐시를 해제한다.
     */
    public final void renderVisibleTiles(Canvas canvas) {
        // Only the counter of the current mode is reset, so an on-screen pass never disturbs
        // cachedPixels and a cache pass never disturbs renderedPixels.
        if (!renderingToCache) {
            renderedPixels = 0;
        } else {
            cachedPixels = 0;
        }
        NGPoint start = mapModel.getFirstTile();
        NGPoint end = mapModel.getLastTile();

        for (int x = start.m; x <= end.m; x++) {
            for (int y = start.n; y <= end.n; y++) {
                renderTileAt(x, y, canvas);
            }
        }
        // This check runs after all tiles are drawn, so blank slots in this frame still got the
        // snapshot. For a 1000×1000 screen tile size, more than 800,000 counted pixels drop the
        // cache.
        if (!renderingToCache && this.cachedBitmap != null) {
            TileSize tileSize = projector.getTileSize();
            float fillRatio = (float) renderedPixels / (tileSize.width * tileSize.height);
            if (fillRatio > 0.8f) {
                recycleCache();
            }
        }
    }

    /**
     * 지정한 위치의 타일을 가져와 그린다
     */
    public final TileRect renderTileAt(int tx, int ty, Canvas canvas) {
        // Passes true as the third argument, where hasExpiredTiles passes false.
        return drawTile(mapModel.getTileAt(tx, ty, true), canvas);
    }

    /**
     * specified tile drawing.
     *
     * @param tile   drawing tile
     * @param canvas target canvas (null: 픽셀 수만 계산)
     * @return 타일이 화면과 겹치면 화면 영역, 아니면 null
     */
    public final TileRect drawTile(TileImage tile, Canvas canvas) {
        // A null tile draws and counts nothing and yields null.
        if (tile != null) {
            Bitmap bitmap;
            // The blank tile is checked for every non-null tile, even ones that have a real
            // bitmap, so rendering fails at once until setBlankTile has been called.
            if (this.blankTile == null) {
                throw new IllegalStateException("You should set blank tile image with size of 256x256 prior to rendering NMapView.");
            } else if (tile.isRequested() || tile.isDeferred() || tile.isExpired()) {
                bitmap = this.blankTile;
            } else {
                bitmap = tile.getBitmap();
            }
            // In an alpha cache, a blank slot is left transparent instead of baking the
            // placeholder into the snapshot.
            if (this.renderingToCache && bitmap == this.blankTile && this.cacheHasAlpha) {
                bitmap = null;
            }
            if (bitmap != null && mapModel.hasVisibleArea(tile)) {
                // fillTile writes the tile's screen placement into the shared tileBounds and
                // viewRect fields, which the draw helpers then read.
                projector.fillTile(tile, this.tileBounds, this.viewRect);
                TileSize originalSize = projector.getTileSize();
                // cacheBounds is reset to the screen area at the origin on every call, because it
                // is reused and passed to intersects.
                this.cacheBounds.setOrigin(0, 0);
                this.cacheBounds.setSize(originalSize.width, originalSize.height);
                if (this.cacheBounds.intersects(this.tileBounds)) {
                    // With a null canvas, the intersection test and the pixel count still run;
                    // this is how updateTile and the reuse-buffer path measure coverage without
                    // drawing.
                    if (canvas != null) {
                        if (projector.usesDirectRender()) {
                            drawTileDirect(canvas, tile, bitmap, this.tileBounds);
                        } else {
                            drawTileScaled(canvas, tile, bitmap, this.tileBounds);
                        }
                    }
                    if (bitmap != this.blankTile) {
                        // The count uses cacheBounds as it stands after the intersects call. Blank
                        // tiles add nothing, so only real images raise coverage.
                        int image_size = this.cacheBounds.getWidth() * this.cacheBounds.getHeight();
                        if (this.renderingToCache) {
                            this.cachedPixels += image_size;
                        } else {
                            this.renderedPixels += image_size;
                        }
                    }
                    // The returned rect is the shared cacheBounds field, which the next call
                    // overwrites, so callers must read it at once.
                    return this.cacheBounds;
                }
            }
        }
        return null;
    }

    /**
     * 타일 이미지를 타일 원점 좌표에 그대로 그린다.
     */
    public final void drawTileDirect(Canvas canvas, TileImage tile, Bitmap bitmap, TileRect tileRect) {
        Paint paint;
        if (mapView.isAutoRotate()) {
            paint = getFilterPaint();
        } else {
            paint = null;
        }
        canvas.drawBitmap(bitmap, tileRect.origin.m, tileRect.origin.n, paint);
        // In night mode, when TileImage.canRecycle is false, the tile's spare bitmap is painted
        // over the same spot after the main image.
        if (!TileImage.canRecycle() && mapModel.isNightMode()) {
            Bitmap spareBitmap = tile.getSpareBitmap();
            if (spareBitmap != null) {
                canvas.drawBitmap(spareBitmap, tileRect.origin.m, tileRect.origin.n, paint);
            }
        }
        // The snapshot fills blank slots only on screen; in a cache pass, this step would copy the
        // old cache into the new one.
        if (!this.renderingToCache) {
            drawCachedTile(canvas, bitmap, tileRect, null);
        }
        if (mapModel.isLocked()) {
            // The value from getOverlayLevel is used directly as the paint color, over a rect
            // spanning tileRect's origin plus its size.
            this.outlinePaint.setColor(mapModel.getOverlayLevel());
            canvas.drawRect(tileRect.origin.m, tileRect.origin.n, tileRect.origin.m + tileRect.size.width, tileRect.origin.n + tileRect.size.height, this.outlinePaint);
        }
    }

    /**
     * 타일 이미지를 viewRect에 맞춰 그린다. 크기가 다르면 확대/축소해서 그린다.
     */
    public final void drawTileScaled(Canvas canvas, TileImage tile, Bitmap bitmap, TileRect tileRect) {
        Paint paint;
        if (mapView.isAutoRotate()) {
            paint = getFilterPaint();
        } else {
            paint = null;
        }
        // A bitmap that matches viewRect within nearlyEqual is drawn unscaled at viewRect's
        // corner. Any other bitmap is stretched into viewRect, and each such draw logs two
        // warnings.
        if (MathUtils.nearlyEqual(bitmap.getWidth(), this.viewRect.width())
                && MathUtils.nearlyEqual(bitmap.getHeight(), this.viewRect.height())) {
            canvas.drawBitmap(bitmap, this.viewRect.left, this.viewRect.top, paint);
            if (!TileImage.canRecycle() && mapModel.isNightMode()) {
                Bitmap spareBitmap = tile.getSpareBitmap();
                if (spareBitmap != null) {
                    canvas.drawBitmap(spareBitmap, this.viewRect.left, this.viewRect.top, paint);
                }
            }
        } else {
            canvas.drawBitmap(bitmap, null, this.viewRect, paint);
            if (!TileImage.canRecycle() && mapModel.isNightMode()) {
                Bitmap spareBitmap = tile.getSpareBitmap();
                if (spareBitmap != null) {
                    canvas.drawBitmap(spareBitmap, null, this.viewRect, paint);
                }
            }
            Log.w("NMapTileRenderer", "scaled drawing: " + (bitmap == this.blankTile ? "blankTileImage" : "tileImage"));
            Log.w("NMapTileRenderer", "scaled drawing: " + bitmap.getWidth() + ", " + bitmap.getHeight() + " = > " + this.viewRect.width() + ", " + this.viewRect.height());
        }
        if (!this.renderingToCache) {
            // viewRect is passed so the snapshot part lands in the same stretched area as the
            // tile.
            drawCachedTile(canvas, bitmap, tileRect, this.viewRect);
        }
        if (mapModel.isLocked()) {
            this.outlinePaint.setColor(mapModel.getOverlayLevel());
            canvas.drawRect(tileRect.origin.m, tileRect.origin.n, tileRect.origin.m + tileRect.size.width, tileRect.origin.n + tileRect.size.height, this.outlinePaint);
        }
    }

    /**
     * 빈 타일 자리에 캐시 비트맵의 해당 부분을 그린다.
     */
    public final void drawCachedTile(Canvas canvas, Bitmap tileImage, TileRect tileRect, RectF scaledRect) {
        // Only blank slots get the snapshot, and only when one exists and its rect overlaps the
        // slot.
        if (tileImage == this.blankTile) {
            if (this.cachedBitmap != null) {
                TileRect tileGeometry = projector.projectRect(tileRect);
                // intersects runs on a copy, and the copy's edges then serve as the overlap
                // region, so cachedRect itself is never passed to it.
                TileRect intersect = new TileRect(this.cachedRect);
                if (intersect.intersects(tileGeometry)) {
                    // cachedBitmap scale
                    float scaleX = 1.0f * this.cachedBitmap.getWidth() / this.cachedRect.getWidth();
                    // x maps linearly from cachedRect units to bitmap pixels through scaleX.
                    this.srcRect.left = (int) ((intersect.getLeft() - this.cachedRect.getLeft()) * scaleX);
                    this.srcRect.right = (int) ((intersect.getRight() - this.cachedRect.getLeft()) * scaleX);
                    float scaleY = 1.0f * this.cachedBitmap.getHeight() / this.cachedRect.getHeight();
                    // y is flipped, with rect y running opposite to bitmap rows. Take a bitmap 512
                    // high over a cachedRect from top 0 with height 1024 (scaleY 0.5) and an
                    // overlap from 200 to 600: srcRect.top is 512 - 300 = 212 and srcRect.bottom
                    // is 512 - 100 = 412.
                    this.srcRect.top = this.cachedBitmap.getHeight() - ((int) ((intersect.getBottom() - this.cachedRect.getTop()) * scaleY));
                    this.srcRect.bottom = this.cachedBitmap.getHeight() - ((int) ((intersect.getTop() - this.cachedRect.getTop()) * scaleY));
                    final float destLeft;
                    final float destTop;
                    final float destWidth;
                    final float destHeight;
                    // The destination is the stretched rect when the tile was scaled, and the tile
                    // rect itself otherwise.
                    if (scaledRect == null) {
                        destLeft = tileRect.origin.m;
                        destTop = tileRect.origin.n;
                        destWidth = tileRect.getWidth();
                        destHeight = tileRect.getHeight();
                    } else {
                        destLeft = scaledRect.left;
                        destTop = scaledRect.top;
                        destWidth = scaledRect.right - scaledRect.left;
                        destHeight = scaledRect.bottom - scaledRect.top;
                    }
                    // drawn bitmap scale
                    float scale = 1.0f * destWidth / tileGeometry.getWidth();
                    dstRect.left = destLeft + scale * (intersect.getLeft() - tileGeometry.getLeft());
                    dstRect.right = destLeft + scale * (intersect.getRight() - tileGeometry.getLeft());
                    scale = 1.0f * destHeight / tileGeometry.getHeight();
                    // The destination uses the same flip: distances are measured up from destTop +
                    // destHeight, so the overlap's bottom edge maps to the top of the drawn area.
                    dstRect.top = destTop + destHeight - scale * (intersect.getBottom() - tileGeometry.getTop());
                    dstRect.bottom = destTop + destHeight - scale * (intersect.getTop() - tileGeometry.getTop());
                    canvas.drawBitmap(this.cachedBitmap, this.srcRect, this.dstRect, getFilterPaint());
                }
            }
        }
    }

    /**
     * Return bitmap paint with bitmap filtering
     */
    public final Paint getFilterPaint() {
        // Created once and reused for every filtered draw.
        if (this.filterPaint == null) {
            this.filterPaint = new Paint();
            this.filterPaint.setFilterBitmap(true);
        }
        return this.filterPaint;
    }

    /**
     * Recycle cached bitmap if available
     */
    public final void recycleCache() {
        if (this.cachedBitmap != null) {
            // A buffer adopted from the caller is recycled only when consumeSnapshot on the zoom
            // animation returns true; otherwise only the reference is dropped. A bitmap this class
            // created is always recycled.
            if (!reuseCacheBuffer ||
                    mapView.getMapController().getZoomAnimation().consumeSnapshot(cachedBitmap)) {
                this.cachedBitmap.recycle();
            }
            // The clear call below relies on cachedRect having been set in updateCache together
            // with cachedBitmap.
            this.cachedBitmap = null;
            this.cachedRect.clear();
        }
    }
    //endregion
}
