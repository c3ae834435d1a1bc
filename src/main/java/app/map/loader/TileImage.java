/*
 * Holds one map tile's grid position, pixel bounds, load state and up to two bitmaps: a current
 * one and a spare. init derives the pixel origin and bounds from the tile indices, and a hashed
 * key from zoom, indices and cache flag; the manager looks tiles up by that key. State is a small
 * integer read through the is* predicates. When the debug flag is on and the tile is in state 6,
 * setBitmap and swapBitmaps move bitmaps between the two slots instead of replacing them,
 * recycling whichever one is displaced.
 */
package app.map.loader;

import android.graphics.Bitmap;
import android.os.Build;

import app.maps.engine.GeoConverter;
import app.maps.engine.TileRect;

import com.nhn.android.maps.maplib.NGPoint;

public class TileImage {
    /**
     * Chosen once at class load: RGB_565 below SDK level 5, ARGB_8888 otherwise. copyBitmap falls
     * back to it when a bitmap reports no config.
     */
    public static final Bitmap.Config defaultConfig;
    public static final Bitmap.Config fallbackConfig;
    public static boolean debugEnabled;

    public int zoomLevel;
    public int tileX;
    public int tileY;
    public final NGPoint position;
    public final TileRect bounds;
    public int state;
    public Bitmap bitmap;
    public Bitmap spareBitmap;
    public int key;

    static {
        debugEnabled = false;

        if (Build.VERSION.SDK_INT < 5) {
            defaultConfig = Bitmap.Config.RGB_565;
        } else {
            defaultConfig = Bitmap.Config.ARGB_8888;
        }

        fallbackConfig = Bitmap.Config.ARGB_4444;
    }

    public TileImage(int zoomLevel, int tileX, int tileY, boolean useSharedCache) {
        this.position = new NGPoint();
        this.bounds = new TileRect();
        init(zoomLevel, tileX, tileY, useSharedCache);
    }

    /**
     * With the shared flag the key starts with the text of the boolean, so zoom 3, x 5, y 7 gives
     * "true:3:5:7", and without it "3:5:7". The two forms never collide as strings.
     */
    public static String buildKey(int zoomLevel, int tileX, int tileY, boolean useSharedCache) {
        StringBuilder sb = new StringBuilder(20);

        if (useSharedCache) {
            sb.append(useSharedCache);
            sb.append(':');
        }

        sb.append(zoomLevel).append(':').append(tileX).append(':').append(tileY);
        return sb.toString();
    }

    /**
     * The int key is the String hash of buildKey, so distinct tiles can in principle share a key.
     * The manager's table keeps one tile per key.
     */
    public static int keyOf(int zoomLevel, int tileX, int tileY, boolean useSharedCache) {
        return buildKey(zoomLevel, tileX, tileY, useSharedCache).hashCode();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns true whenever the debug flag is off. With it on, returns true only if the default
     * and fallback configs are the same object.
     */
    public static boolean canRecycle() {
        if (!debugEnabled) {
            return true;
        }

        if (defaultConfig == fallbackConfig) {
            return true;
        }

        return false;
    }

    /**
     * Returns a new mutable copy, so the caller may draw on it or keep it after this tile recycles
     * its own bitmap. Returns null when there is no bitmap.
     */
    public synchronized Bitmap copyBitmap() {
        if (this.bitmap != null) {
            Bitmap.Config config = this.bitmap.getConfig();
            if (config == null) {
                config = defaultConfig;
            }
            return this.bitmap.copy(config, true);
        }
        return null;
    }

    public synchronized void recycleAll() {
        recycleBitmap();
        recycleSpare();
    }

    /**
     * When canRecycle holds, the spare becomes current and the old current ends up in the spare
     * slot, which is then recycled. Otherwise only the spare is recycled and the current bitmap
     * stays.
     */
    public synchronized void swapBitmaps() {
        if (canRecycle()) {
            Bitmap temp = this.bitmap;
            this.bitmap = this.spareBitmap;
            this.spareBitmap = temp;
        }

        recycleSpare();
    }

    /**
     * Recycles before clearing the field so no reference to a recycled bitmap stays here. Not
     * synchronized itself; the synchronized methods here call it under the tile's lock.
     */
    public final void recycleBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public final void recycleSpare() {
        if (this.spareBitmap != null) {
            this.spareBitmap.recycle();
            this.spareBitmap = null;
        }
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * In debug mode with the tile in state 6: if canRecycle is false, the new bitmap goes to the
     * spare slot and the current one is kept. Otherwise the current bitmap moves into the spare
     * slot (recycling the old spare) and the new one becomes current. In every other case the
     * current bitmap is recycled and replaced.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        if (debugEnabled && isNightPending()) {
            if (!canRecycle()) {
                setSpareBitmap(bitmap);
                return;
            }

            setSpareBitmap(this.bitmap);
            this.bitmap = null;
        }

        recycleBitmap();
        this.bitmap = bitmap;
    }

    /**
     * The previous spare is recycled before the new one is stored.
     */
    public final void setSpareBitmap(Bitmap bitmap) {
        recycleSpare();
        this.spareBitmap = bitmap;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    /**
     * Also reuses the object for another tile. It resets state to 0 and drops both bitmap
     * references without recycling them.
     */
    public void init(int zoomLevel, int tileX, int tileY, boolean useSharedCache) {
        this.zoomLevel = zoomLevel;
        this.tileX = tileX;
        this.tileY = tileY;

        this.position.m = GeoConverter.tileCountToPixels(tileX);
        this.position.n = GeoConverter.tilesToPixels(tileY);

        this.bounds.setOrigin(this.position);
        this.bounds.setSize(GeoConverter.getTileSize());

        this.state = 0;
        this.bitmap = null;
        this.spareBitmap = null;

        this.key = keyOf(zoomLevel, tileX, tileY, useSharedCache);
    }

    public int getTileX() {
        return this.tileX;
    }

    public int getTileY() {
        return this.tileY;
    }

    /**
     * States are integers, as the predicates name them: 0 idle, 1 deferred, 2 requested, 3 to 6
     * the pending variants, 7 complete, 8 expired.
     */
    public boolean isComplete() {
        return this.state == 7;
    }

    public boolean isIdle() {
        return this.state == 0;
    }

    public boolean isRequested() {
        return this.state == 2;
    }

    public boolean isTopPending() {
        return this.state == 3;
    }

    public boolean isHiDpiPending() {
        return this.state == 4;
    }

    public boolean isNightPending() {
        return this.state == 6;
    }

    public boolean isSatellitePending() {
        return this.state == 5;
    }

    public boolean isDeferred() {
        return this.state == 1;
    }

    public boolean isExpired() {
        return this.state == 8;
    }

    public synchronized int getState() {
        return this.state;
    }

    public synchronized void resetState() {
        this.state = 0;
    }

    public int getKey() {
        return this.key;
    }

    public TileRect getViewport() {
        return this.bounds;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Bitmap getSpareBitmap() {
        return this.spareBitmap;
    }
}
