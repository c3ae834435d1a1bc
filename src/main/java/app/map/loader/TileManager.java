/*
 * Keeps the table of tiles for the current map view and turns view changes into tile load and
 * cancel requests. Position changes go through setZoomAndCenter, setCenter and setArea into
 * updateViewport, which clamps the viewport and recomputes the centre and the first and last tile
 * indices. Callers then fetch tiles with getTileAt. A missing tile is created, stored under its
 * hashed key and handed to the listener as an ImageRequest, or held as deferred while suspend
 * calls are outstanding. removeStaleTiles drops tiles outside a window around a centre tile and
 * cancels their requests through the listener.
 */
package app.map.loader;

import android.graphics.Bitmap;

import app.maps.engine.AppSettings;
import app.maps.engine.GeoConverter;
import app.maps.engine.TileCoord;
import app.maps.engine.TileRect;
import app.maps.engine.TileSize;

import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class TileManager {
    public static TileManager instance;

    /**
     * Created lazily with no listener, so queueLoad and cancelRequest do nothing until setListener
     * is called.
     */
    public static TileManager getInstance() {
        if (instance == null) {
            instance = new TileManager(null);
        }
        return instance;
    }

    public int minZoom;
    public int maxZoom;
    public int zoomLevel;
    public int tileMode;
    public final AppSettings cacheConfig;
    /**
     * Only read by preloadTile, which re-requests tiles in state 3 while this is above zero.
     */
    public int pendingLoads;

    public TileSize tileSize;
    public final TileRect viewport;
    public NGPoint center;
    public final NGPoint centerTile;
    public final NGPoint firstTile;
    public final NGPoint lastTile;
    public final Hashtable<Integer, TileImage> tiles;
    /**
     * Half-size, in tiles, of the window kept around the centre when stale tiles are removed. Set
     * by moveToScreen.
     */
    public final NGPoint pendingPoint;

    /**
     * Nonzero while a bounded area is active. areaMin and areaMax then hold its padded pixel
     * corners, and anchor and pivot hold the points it was built from.
     */
    public int areaZoom;
    public NGPoint areaMin;
    public NGPoint areaMax;
    public NGPoint anchor;
    public NGPoint pivot;

    public TileScaler overlay;
    public ImageRequest.Listener listener;
    public int pendingCount;
    public int mapWidth;
    public int mapHeight;
    public ImageRequest.StreamCallback requestHandler;
    /**
     * Count of outstanding suspend calls. While it is above zero, new tiles are stored as deferred
     * instead of being requested.
     */
    public int suspendCount;
    public boolean nightMode;
    public boolean satelliteMode;
    public boolean hiDpi;
    public boolean largeTile;
    public int targetId;
    public int targetLayer;
    public boolean fullscreen;
    public boolean locked;
    public int overlayLevel;
    public int tileVersion;

    public TileManager(ImageRequest.Listener listener) {
        tileSize = new TileSize();
        viewport = new TileRect();
        center = new NGPoint();
        centerTile = new NGPoint();
        firstTile = new NGPoint();
        lastTile = new NGPoint();
        tiles = new Hashtable<Integer, TileImage>(25);
        pendingPoint = new NGPoint();
        zoomLevel = 10;

        // Must run before setCenterLatLon below, which clamps the starting zoom 10 into this
        // range.
        initZoomRange();

        if (AppSettings.extendedMode) {
            this.tileMode = 6;
        } else {
            this.tileMode = 0;
        }

        cacheConfig = new AppSettings(this.tileMode);
        pendingLoads = 0;
        hiDpi = false;
        nightMode = false;
        satelliteMode = false;
        largeTile = false;
        fullscreen = false;
        suspendCount = 0;

        this.listener = listener;
        this.requestHandler = null;
        this.overlay = null;
        this.pendingCount = 0;

        // A default screen size so the first centring has a viewport to work with. moveToScreen
        // replaces it.
        this.viewport.resize(320, 480);
        this.areaZoom = 0;
        this.targetId = -1;
        this.targetLayer = -1;

        setCenterLatLon(126.978374, 37.5670135, zoomLevel);
    }

    public void initZoomRange() {
        this.minZoom = GeoConverter.getMinZoom();
        this.maxZoom = GeoConverter.getDefaultZoom();
    }

    /**
     * Returns 8 for an unknown key, the same value isExpired tests. For a requested tile that
     * GeoConverter reports locked at its zoom, outPoint receives the offsets of the same tile
     * resolved one zoom lower. Otherwise outPoint is left untouched.
     */
    public int getTileState(int tileHash, int mode, NGPoint outPoint) {
        TileImage tile = this.tiles.get(tileHash);
        if (tile == null) {
            return 8;
        }

        int state = tile.getState();
        int originalZoom = tile.getZoomLevel();

        if (state == 2 && GeoConverter.checkLocked(mode, originalZoom)) {
            TileCoord tileCoord = new TileCoord(originalZoom, tile.getTileX(), tile.getTileY(), 0, 0);
            GeoConverter.toAbsolutePoint(tileCoord);

            // Resolve the same tile one zoom level lower
            tileCoord.zoom = originalZoom - 1;
            GeoConverter.fillTileCoord(tileCoord, null);

            outPoint.m = tileCoord.offsetX;
            outPoint.n = tileCoord.offsetY;
        }

        return state;
    }

    // Maps the tile mode and the display flags to a request type
    public int getMode() {
        // Example: tileMode 6 with largeTile and hiDpi set and satelliteMode clear gives 20.
        // fullscreen overrides both flags (30, 31 or 32), and any tileMode not listed gives 0.
        switch (this.tileMode) {
            case 0:
                return 0;

            case 1:
            case 2:
                return 1;

            case 6:
                return getModeFromBase6();

            case 10:
                return getModeFromBase10();

            case 14:
                return getModeFromBase14();
        }

        return 0;
    }

    /**
     * The three helpers share one layout: fullscreen first, then four values for large tiles, then
     * four for normal tiles. Each group is ordered plain, satellite, hiDpi, hiDpi with satellite.
     */
    public final int getModeFromBase6() {
        if (this.fullscreen) {
            return 30;
        }

        if (this.largeTile) {
            if (this.hiDpi && this.satelliteMode) return 21;
            if (this.hiDpi) return 20;
            if (this.satelliteMode) return 19;
            return 18;
        }

        if (this.hiDpi && this.satelliteMode) return 9;
        if (this.hiDpi) return 8;
        if (this.satelliteMode) return 7;
        return 6;
    }

    public final int getModeFromBase10() {
        if (this.fullscreen) {
            return 31;
        }

        if (this.largeTile) {
            if (this.hiDpi && this.satelliteMode) return 25;
            if (this.hiDpi) return 24;
            if (this.satelliteMode) return 23;
            return 22;
        }

        if (this.hiDpi && this.satelliteMode) return 13;
        if (this.hiDpi) return 12;
        if (this.satelliteMode) return 11;
        return 10;
    }

    public final int getModeFromBase14() {
        if (this.fullscreen) {
            return 32;
        }

        if (this.largeTile) {
            if (this.hiDpi && this.satelliteMode) return 29;
            if (this.hiDpi) return 28;
            if (this.satelliteMode) return 27;
            return 26;
        }

        if (this.hiDpi && this.satelliteMode) return 17;
        if (this.hiDpi) return 16;
        if (this.satelliteMode) return 15;
        return 14;
    }

    /**
     * Hands out a copy, so the caller is unaffected when the tile later recycles its bitmap.
     */
    public Bitmap getTileBitmap(int tileHash) {
        TileImage tile = this.tiles.get(tileHash);
        if (tile != null) {
            return tile.copyBitmap();
        }
        return null;
    }

    public boolean hasVisibleArea(TileImage tile) {
        return this.viewport.overlapArea(tile.getViewport()) > 0;
    }

    /**
     * Returns null for an invalid zoom, or when a new tile would not overlap the viewport. With
     * expire set, an expired tile under the key is recycled and removed, and a fresh one is
     * created in its place. A found tile is re-examined for night-mode bitmap handling only when
     * the debug flag is on.
     */
    public TileImage getOrCreateTile(int gridX, int gridY, int zoom, boolean expire) {
        TileImage tile = null;

        if (!GeoConverter.isValidZoom(zoom)) {
            return tile;
        }

        // The key is built with the same shared flag createTile uses, so lookups find the tiles it
        // stored.
        boolean sharedCache = this.cacheConfig.isShared() && !hasTargetLayer();
        int key = TileImage.keyOf(zoom, gridX, gridY, sharedCache);
        TileImage existing = this.tiles.get(key);

        if (expire && existing != null && existing.isExpired()) {
            removeTile(existing);
        } else {
            tile = existing;
        }

        if (tile == null) {
            tile = createTile(gridX, gridY);
        } else if (TileImage.isDebugEnabled()) {
            updateTileState(tile);
        }

        return tile;
    }

    /**
     * In night mode, a complete tile without a spare moves to state 6 and is re-requested with
     * mode 4, and nothing else happens. Outside night mode, a tile left in state 6 is marked
     * complete and its mode-4 request is cancelled, including one already running.
     */
    public final void updateTileState(TileImage tile) {
        if (isNightMode()) {
            if (tile.isComplete() && tile.getSpareBitmap() == null) {
                tile.setState(6);
                sendNightTile(tile);
            }
            return;
        }

        if (tile.isNightPending()) {
            // After moving to state 7, a later pass outside night mode takes the complete branch
            // below and swaps in the spare bitmap when one is present.
            tile.setState(7);
            cancelRequest(4, tile.getKey(), true);
        } else if (tile.isComplete() && tile.getSpareBitmap() != null) {
            tile.swapBitmaps();
        }
    }

    /**
     * While suspended, the tile is stored in state 1 with no request, and reloadStaleTiles queues
     * it later. Otherwise a tile with no overlap with the viewport is discarded and null returned,
     * so it is neither stored nor requested.
     */
    public final TileImage createTile(int gridX, int gridY) {
        TileImage tile = new TileImage(this.zoomLevel, gridX, gridY,
                this.cacheConfig.isShared() && !hasTargetLayer());

        if (this.suspendCount == 0) {
            int coverage = getTileCoverage(tile);
            if (coverage <= 0) {
                return null;
            }

            String url = buildTileUrl(gridX, gridY, this.zoomLevel);
            // The tile is stored even if queueLoad then drops the request because there is no
            // listener or the URL is refused.
            tile.setState(2);
            this.tiles.put(tile.getKey(), tile);
            queueLoad(tile.getKey(), url, coverage);
        } else {
            tile.setState(1);
            this.tiles.put(tile.getKey(), tile);
        }

        return tile;
    }

    public final int getTileCoverage(TileImage tile) {
        return this.viewport.overlapArea(tile.getViewport());
    }

    /**
     * The overlap area goes into the request along with the URL and the current cache mode. With a
     * target layer set, the request goes to onProgressUpdate with targetId instead of
     * onRequestAdded.
     */
    public final void queueLoad(int tileKey, String url, int coverage) {
        if (this.listener == null || !this.cacheConfig.accepts(url)) {
            return;
        }

        ImageRequest request = new ImageRequest(
                url,
                this.cacheConfig.getMode(),
                tileKey,
                coverage,
                this.requestHandler
        );

        if (this.targetLayer >= 0) {
            this.listener.onProgressUpdate(this.targetId, this.targetLayer, request);
        } else {
            this.listener.onRequestAdded(request);
        }
    }

    /**
     * The path comes from fillTileCoord given the cache config, so the config's current mode
     * affects the URL; sendTile relies on this.
     */
    public final String buildTileUrl(int gridX, int gridY, int zoom) {
        TileCoord tileCoord = new TileCoord(zoom, gridX, gridY, 0, 0);
        GeoConverter.toAbsolutePoint(tileCoord);
        GeoConverter.fillTileCoord(tileCoord, this.cacheConfig);
        return tileCoord.path;
    }

    // Requests the tile again with the given mode, then restores the previous mode
    public final void sendTile(TileImage tile, int mode) {
        if (tile == null) {
            return;
        }

        int coverage = getTileCoverage(tile);
        if (coverage <= 0) {
            return;
        }

        // The mode is swapped only around building the URL and the request. It is then put back so
        // later createTile calls use the normal mode.
        int oldMode = this.cacheConfig.getMode();
        this.cacheConfig.setMode(mode);
        String url = buildTileUrl(tile.getTileX(), tile.getTileY(), tile.getZoomLevel());
        queueLoad(tile.getKey(), url, coverage);
        this.cacheConfig.setMode(oldMode);
    }

    /**
     * Sends with mode 3 only when hiDpi is on and the tile is in state 4. sendNightTile and
     * sendSatelliteTile follow the same pattern with their own flag, state and mode.
     */
    public void sendTopTile(TileImage tile) {
        if (tile != null && this.hiDpi && tile.isHiDpiPending()) {
            sendTile(tile, 3);
        }
    }

    public void sendNightTile(TileImage tile) {
        if (tile != null && this.nightMode && tile.isNightPending()) {
            sendTile(tile, 4);
        }
    }

    /**
     * Re-requests a state 3 tile with the manager's own tileMode, and only while pendingLoads is
     * above zero.
     */
    public void preloadTile(TileImage tile) {
        if (tile != null && this.pendingLoads > 0 && tile.isTopPending()) {
            sendTile(tile, this.tileMode);
        }
    }

    public void sendSatelliteTile(TileImage tile) {
        if (tile != null && this.satelliteMode && tile.isSatellitePending()) {
            sendTile(tile, 5);
        }
    }

    /**
     * Recycles both bitmaps and resets state before removing, so a caller still holding the tile
     * sees it idle with no bitmaps.
     */
    public final void removeTile(TileImage tile) {
        if (tile != null) {
            tile.recycleAll();
            tile.resetState();
            this.tiles.remove(Integer.valueOf(tile.getKey()));
        }
    }

    /**
     * Zoom 0 matches every tile. Removal goes through the iterator so the walk over the table can
     * continue.
     */
    public final void removeTilesByZoom(int zoom) {
        Iterator<TileImage> iterator = this.tiles.values().iterator();
        while (iterator.hasNext()) {
            TileImage tile = iterator.next();
            if (zoom != 0 && zoom != tile.getZoomLevel()) {
                continue;
            }
            tile.recycleAll();
            tile.resetState();
            iterator.remove();
        }
    }

    /**
     * The listener is notified before the tiles are removed, and only when there was at least one
     * tile.
     */
    public void clearTiles() {
        if (this.tiles.size() > 0) {
            notifyRedraw();
            removeTilesByZoom(0);
        }
    }

    public final void notifyRedraw() {
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    public void suspend() {
        this.suspendCount++;
    }

    /**
     * Each call undoes one suspend; forceReload drops all of them. Deferred tiles are requested
     * only on the call that brings the count to zero. Example: after two suspends,
     * resumeUpdates(false) leaves 1 and returns false, and the next call reloads and returns true.
     * Also returns true when nothing was suspended.
     */
    public boolean resumeUpdates(boolean forceReload) {
        if (this.suspendCount > 0) {
            this.suspendCount--;
            if (forceReload) {
                this.suspendCount = 0;
            }
            if (this.suspendCount == 0) {
                reloadStaleTiles();
            }
        }
        return this.suspendCount == 0;
    }

    /**
     * Only tiles in state 1 that overlap the viewport move to state 2 and are queued. Deferred
     * tiles out of view stay deferred.
     */
    public final void reloadStaleTiles() {
        if (!GeoConverter.isValidZoom(this.zoomLevel)) {
            return;
        }

        Enumeration<TileImage> values = this.tiles.elements();
        while (values.hasMoreElements()) {
            TileImage tile = values.nextElement();
            if (tile.isDeferred()) {
                int coverage = getTileCoverage(tile);
                if (coverage <= 0) {
                    continue;
                }

                String url = buildTileUrl(tile.getTileX(), tile.getTileY(), tile.getZoomLevel());
                tile.setState(2);
                queueLoad(tile.getKey(), url, coverage);
            }
        }
    }

    /**
     * Decides whether removeStaleTiles drops a tile, recycling its bitmaps when it does; idle
     * tiles are reported stale without recycling. A requested tile is always stale, and its
     * request is cancelled, a running one too when the tile is out of view. A pending tile out of
     * view has the request of its kind cancelled. Otherwise a tile is kept only inside the window:
     * with gridX 10 and width 3, tileX 12 is kept and tileX 13 dropped.
     */
    public final boolean isTileStale(TileImage tile, int gridX, int gridY, int width, int height) {
        if (tile == null) {
            return false;
        }

        if (tile.isIdle()) {
            return true;
        }

        if (tile.isRequested()) {
            cancelRequest(getMode(), tile.getKey(), !hasVisibleArea(tile));
        } else if (tile.isTopPending() || tile.isHiDpiPending() || tile.isNightPending() || tile.isSatellitePending()) {
            if (!hasVisibleArea(tile)) {
                // Request kinds follow the pending states: state 3 gives 2, state 4 gives 3, state
                // 6 gives 4 and state 5 gives 5.
                int type = 0;
                if (tile.isTopPending()) type = 2;
                else if (tile.isHiDpiPending()) type = 3;
                else if (tile.isNightPending()) type = 4;
                else if (tile.isSatellitePending()) type = 5;
                cancelRequest(type, tile.getKey(), true);
            } else if (Math.abs(tile.getTileX() - gridX) < width && Math.abs(tile.getTileY() - gridY) < height) {
                return false;
            }
        } else if (Math.abs(tile.getTileX() - gridX) < width && Math.abs(tile.getTileY() - gridY) < height) {
            return false;
        }

        tile.recycleAll();
        return true;
    }

    /**
     * The listener receives a hash built from both the mode and the tile key, not the key alone.
     * cancelRunning is passed through unchanged.
     */
    public final void cancelRequest(int mode, int tileKey, boolean cancelRunning) {
        if (this.listener != null) {
            int hash = ImageRequest.hashKey(mode, tileKey);
            this.listener.onStatusChanged(hash, cancelRunning);
        }
    }

    /**
     * Each call also builds a new request handler bound to this overlay and counts one more holder
     * in pendingCount.
     */
    public void setOverlay(TileScaler logicalTile) {
        this.overlay = logicalTile;
        this.requestHandler = new TileDataHandler(this, logicalTile);
        this.pendingCount++;
    }

    /**
     * The overlay and handler are cleared only if this is the current overlay, but the count drops
     * either way and never goes below zero.
     */
    public void clearOverlay(TileScaler logicalTile) {
        if (this.overlay == logicalTile) {
            this.overlay = null;
            this.requestHandler = null;
        }
        if (this.pendingCount > 0) {
            this.pendingCount--;
        }
    }

    /**
     * Clears every tile once the count reaches zero, including when it was already zero.
     */
    public void releaseOne() {
        if (this.pendingCount > 0) {
            this.pendingCount--;
        }

        if (this.pendingCount > 0) {
            return;
        }

        clearTiles();
    }

    public NGPoint toPixelPoint(NGPoint point) {
        return GeoConverter.toAbsolutePixel(point, this.zoomLevel);
    }

    public NGeoPoint toGeoPoint(NGPoint pixelPoint) {
        return GeoConverter.pointToGeoPoint(toPixelPoint(pixelPoint));
    }

    public NGeoPoint getCenterGeo() {
        return GeoConverter.pointToGeoPoint(getCenterPoint());
    }

    public NGPoint getCenterPoint() {
        return toPixelPoint(this.center);
    }

    /**
     * Converts the geographic point to map coordinates and centres there at the given zoom.
     */
    public void setCenterLatLon(double x, double y, int zoom) {
        NGPoint point = GeoConverter.geoToPoint(new NGeoPoint(x, y));
        setZoomAndCenter(point.m, point.n, zoom);
    }

    /**
     * Zoom is clamped to the range first. On a zoom change, tiles around the target point are
     * dropped while zoomLevel still holds the old zoom, with pendingPoint as the window. Grid size
     * and tile size are refreshed before setCenter so its clamping uses the new zoom.
     */
    public void setZoomAndCenter(int x, int y, int zoom) {
        if (zoom < this.minZoom) zoom = this.minZoom;
        if (zoom > this.maxZoom) zoom = this.maxZoom;

        if (zoom != this.zoomLevel) {
            updateDragged(x, y, this.pendingPoint.m, this.pendingPoint.n);
        }

        this.zoomLevel = zoom;
        this.mapWidth = GeoConverter.getGridWidth(zoom);
        this.mapHeight = GeoConverter.getGridHeight(zoom);
        this.tileSize = GeoConverter.getTileSizeForZoom(zoom);
        setCenter(x, y);
    }

    /**
     * An active area is rebuilt from its stored points at the current zoom, so its pixel corners
     * follow zoom changes. setArea already ends in updateViewport, so in that case the viewport is
     * clamped twice.
     */
    public final void setCenter(int x, int y) {
        TileCoord tileCoord = new TileCoord(this.zoomLevel, x, y);
        GeoConverter.fillTileCoord(tileCoord, null);
        this.center = GeoConverter.tileCoordToPixel(tileCoord);
        this.viewport.centerOn(this.center);

        if (this.areaZoom > 0) {
            setArea(this.anchor, this.pivot, this.zoomLevel);
        }

        updateViewport();
    }

    /**
     * A zoom of zero or less, or a null point, clears the area. Otherwise both points become pixel
     * corners, widened by half of a 512 padding on each side, or by more when that would leave the
     * area narrower than the viewport. Example: viewport width 1000 and area width 300 give
     * padding 702, so 351 is added on each side and the area becomes 1002 wide.
     */
    public void setArea(NGPoint startPoint, NGPoint endPoint, int zoom) {
        if (zoom <= 0 || startPoint == null || endPoint == null) {
            this.anchor = null;
            this.pivot = null;
            this.areaZoom = 0;
            this.areaMin = null;
            this.areaMax = null;
        } else {
            this.anchor = startPoint;
            this.pivot = endPoint;
            this.areaZoom = zoom;

            TileCoord tileCoord = new TileCoord(zoom, startPoint.m, startPoint.n);
            GeoConverter.fillTileCoord(tileCoord, null);
            this.areaMin = GeoConverter.tileCoordToPixel(tileCoord);

            tileCoord.set(zoom, endPoint.m, endPoint.n);
            GeoConverter.fillTileCoord(tileCoord, null);
            this.areaMax = GeoConverter.tileCoordToPixel(tileCoord);

            // Widen the area so it is never smaller than the viewport
            TileSize padding = new TileSize(512, 512);
            if (this.areaMax.m - this.areaMin.m + padding.width < this.viewport.getWidth()) {
                padding.width = this.viewport.getWidth() - (this.areaMax.m - this.areaMin.m) + 2;
            }
            if (this.areaMax.n - this.areaMin.n + padding.height < this.viewport.getHeight()) {
                padding.height = this.viewport.getHeight() - (this.areaMax.n - this.areaMin.n) + 2;
            }

            // corner is an alias, so these lines change areaMin and areaMax in place.
            NGPoint corner = this.areaMin;
            corner.m -= padding.width / 2;
            corner = this.areaMax;
            corner.m += padding.width / 2;
            corner = this.areaMin;
            corner.n -= padding.height / 2;
            corner = this.areaMax;
            corner.n += padding.height / 2;
        }

        updateViewport();
    }

    /**
     * With an area, the viewport is pushed inside it, left and top first, so if the area is
     * narrower than the viewport the right and bottom edges win. Without an area it is clamped to
     * the zoom's tile size. lastTile uses right - 1 and bottom - 1 so an edge on a tile boundary
     * does not count the next tile: with tile width 256, left 0 and right 512 give first 0 and
     * last 1.
     */
    public final void updateViewport() {
        if (this.areaZoom > 0) {
            // Keep the viewport inside the allowed area
            if (this.viewport.origin.m < this.areaMin.m) this.viewport.origin.m = this.areaMin.m;
            if (this.viewport.origin.n < this.areaMin.n) this.viewport.origin.n = this.areaMin.n;

            if (this.viewport.origin.m + this.viewport.size.width >= this.areaMax.m) {
                this.viewport.origin.m = this.areaMax.m - this.viewport.size.width;
            }
            if (this.viewport.origin.n + this.viewport.size.height >= this.areaMax.n) {
                this.viewport.origin.n = this.areaMax.n - this.viewport.size.height;
            }
        } else {
            this.viewport.clampTo(this.tileSize);
        }

        this.center.m = this.viewport.getCenterX();
        this.center.n = this.viewport.getCenterY();

        TileSize tileSize = GeoConverter.getTileSize();
        this.centerTile.m = this.center.m / tileSize.width;
        this.centerTile.n = this.center.n / tileSize.height;
        this.firstTile.m = this.viewport.getLeft() / tileSize.width;
        this.firstTile.n = this.viewport.getTop() / tileSize.height;
        this.lastTile.m = (this.viewport.getRight() - 1) / tileSize.width;
        this.lastTile.n = (this.viewport.getBottom() - 1) / tileSize.height;
    }

    /**
     * Uses the current centre tile as the centre and pendingPoint as the window to keep.
     */
    public void updateDragTiles() {
        removeStaleTiles(this.centerTile.m, this.centerTile.n, this.pendingPoint.m, this.pendingPoint.n);
    }

    /**
     * Resolves the point to tile indices at the current zoom, then removes tiles outside the
     * window around it.
     */
    public final void updateDragged(int x, int y, int width, int height) {
        if (!GeoConverter.isValidZoom(this.zoomLevel)) {
            return;
        }
        TileCoord tileCoord = new TileCoord(this.zoomLevel, x, y);
        GeoConverter.fillTileCoord(tileCoord, null);
        removeStaleTiles(tileCoord.tileX, tileCoord.tileY, width, height);
    }

    /**
     * Does nothing when the centre tile is outside the grid for this zoom. Dropped tiles are reset
     * but not recycled here; isTileStale has already recycled those it drops, except idle ones.
     */
    public final void removeStaleTiles(int gridX, int gridY, int width, int height) {
        if (!isInBounds(gridX, gridY)) {
            return;
        }

        if (!GeoConverter.isValidZoom(this.zoomLevel)) {
            return;
        }

        Iterator<TileImage> iterator = this.tiles.values().iterator();
        while (iterator.hasNext()) {
            TileImage tile = iterator.next();
            if (isTileStale(tile, gridX, gridY, width, height)) {
                tile.resetState();
                iterator.remove();
            }
        }
    }

    /**
     * Returns false, changing nothing, for an invalid zoom or an unchanged size. The keep window
     * is half of the tiles across plus four: width 480 with 256-pixel tiles gives (1 + 4) / 2 = 2.
     * Re-centring on the same point reclamps the resized viewport and recomputes the tile indices.
     */
    public boolean moveToScreen(int width, int height) {
        if (!GeoConverter.isValidZoom(this.zoomLevel)) {
            return false;
        }

        if (this.viewport.hasSize(width, height)) {
            return false;
        }

        this.viewport.resize(width, height);

        TileSize tileSize = GeoConverter.getTileSize();
        this.pendingPoint.m = ((width / tileSize.width) + 4) / 2;
        this.pendingPoint.n = ((height / tileSize.height) + 4) / 2;

        NGPoint centerPoint = getCenterPoint();
        setCenter(centerPoint.m, centerPoint.n);

        return true;
    }

    /**
     * Returns the movement actually applied after clamping, as old origin minus new origin,
     * written into the argument it was given.
     */
    public NGPoint scrollBy(NGPoint delta) {
        NGPoint oldViewport = this.viewport.origin.copy();
        this.viewport.offset(delta);
        updateViewport();
        delta.m = oldViewport.m - this.viewport.origin.m;
        delta.n = oldViewport.n - this.viewport.origin.n;
        return delta;
    }

    /**
     * Bounds are in tile indices for the current zoom, as set in setZoomAndCenter.
     */
    public final boolean isInBounds(int gridX, int gridY) {
        return gridX >= 0 && gridX < this.mapWidth && gridY >= 0 && gridY < this.mapHeight;
    }

    // Returns the highest zoom at which both points fit into the viewport
    public int findZoomFor(int startX, int startY, int endX, int endY, NGPoint pivot) {
        // The midpoint uses integer division, so odd sums are truncated.
        int centerGridX = (startX + endX) / 2;
        int centerGridY = (startY + endY) / 2;

        // Zooms are tried from the default downward. The first zoom whose viewport, shrunk by
        // pivot above zoom 1, holds both points wins; if none does, the minimum zoom is returned.
        for (int zoom = GeoConverter.getDefaultZoom(); zoom >= GeoConverter.getMinZoom(); zoom--) {
            TileRect candidateViewport = getTileViewport(centerGridX, centerGridY, zoom);
            if (zoom > 1 && pivot != null) {
                candidateViewport.inset(pivot.m, pivot.n);
            }

            TileCoord startTileCoord = new TileCoord(zoom, startX, startY);
            GeoConverter.fillTileCoord(startTileCoord, null);
            NGPoint startPoint = GeoConverter.tileCoordToPixel(startTileCoord);

            if (!candidateViewport.contains(startPoint.m, startPoint.n)) {
                continue;
            }

            TileCoord endTileCoord = new TileCoord(zoom, endX, endY);
            GeoConverter.fillTileCoord(endTileCoord, null);
            NGPoint endPoint = GeoConverter.tileCoordToPixel(endTileCoord);

            if (candidateViewport.contains(endPoint.m, endPoint.n)) {
                return zoom;
            }
        }

        return GeoConverter.getMinZoom();
    }

    /**
     * Builds a copy of the current viewport centred on the point at that zoom and clamped as
     * updateViewport does without an area. The live viewport is not changed.
     */
    public final TileRect getTileViewport(int centerGridX, int centerGridY, int zoom) {
        int clamped = GeoConverter.clampZoom(zoom);
        TileSize size = GeoConverter.getTileSizeForZoom(clamped);
        TileCoord centerTileCoord = new TileCoord(clamped, centerGridX, centerGridY);
        GeoConverter.fillTileCoord(centerTileCoord, null);
        NGPoint centerPoint = GeoConverter.tileCoordToPixel(centerTileCoord);
        TileRect candidateViewport = this.viewport.copyCenteredAt(centerPoint);
        candidateViewport.clampTo(size);
        return candidateViewport;
    }

    public TileImage getTileAt(int gridX, int gridY, boolean expire) {
        return getOrCreateTile(gridX, gridY, this.zoomLevel, expire);
    }

    public TileImage getTile(int tileKey) {
        return this.tiles.get(tileKey);
    }

    public boolean isZoomValid(int zoom) {
        return zoom >= this.minZoom && zoom <= this.maxZoom;
    }

    public int getOverlayLevel() {
        return this.overlayLevel;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public int getMaxZoom() {
        return this.maxZoom;
    }

    public int getMinZoom() {
        return this.minZoom;
    }

    public TileRect getViewport() {
        return this.viewport;
    }

    public NGPoint getFirstTile() {
        return this.firstTile;
    }

    public NGPoint getLastTile() {
        return this.lastTile;
    }

    public int getCacheLimit() {
        return this.cacheConfig.getCacheLimit();
    }

    public void setCacheLimit(int cacheLimit) {
        this.cacheConfig.setCacheLimit(cacheLimit);
    }

    public boolean canZoomIn() {
        return this.zoomLevel < this.maxZoom;
    }

    public boolean canZoomOut() {
        return this.zoomLevel > this.minZoom;
    }

    /**
     * Stays at the current zoom when it is already at the upper limit; getPrevZoom does the same
     * at the lower one.
     */
    public int getNextZoom() {
        return canZoomIn() ? this.zoomLevel + 1 : this.zoomLevel;
    }

    public int getPrevZoom() {
        return canZoomOut() ? this.zoomLevel - 1 : this.zoomLevel;
    }

    public int getPendingLoads() {
        return this.pendingLoads;
    }

    public void setListener(ImageRequest.Listener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return this.listener != null;
    }

    public int getTileVersion() {
        return this.tileVersion;
    }

    public void setTileVersion(int tileVersion) {
        this.tileVersion = tileVersion;
    }

    public boolean hasTargetLayer() {
        return this.targetLayer >= 0;
    }

    public boolean isHiDpi() {
        return this.hiDpi;
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isSatellite() {
        return this.satelliteMode;
    }

    public AppSettings getTileCache() {
        return this.cacheConfig;
    }
}
