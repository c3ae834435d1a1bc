/*
 * Saves one tile payload into the tile cache that tileLevel selects, under tileKey with flags.
 * TileWriteHandler fills it through setRequest and queues it as type 12. TileCacheChecker applies
 * type 12 at once with what 0, which runs the save.
 */
package app.map.tiledata;

import app.data.DataManager;

public class TileRequestHandler extends MapRequest {
    public int tileKey;
    public int tileLevel;
    public Object payload;
    public int flags;

    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        // A what of -1 skips the save entirely.
        if (what == -1) {
            return;
        }
        MapTileCache mapTileCache = null;
        // Level to cache index: 0→0, 1→1, 2→2, 5→4; other levels save nothing. Example: level 1
        // sets cacheIndex 1 and opens the satellite database.
        int level = this.tileLevel;
        if (level != 0) {
            int cacheIndex = 1;
            if (level != 1) {
                cacheIndex = 2;
                if (level != 2) {
                    if (level == 5) {
                        mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(4);
                    }
                } else {
                    mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(cacheIndex);
                }
            } else {
                mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(cacheIndex);
            }
        } else {
            mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(0);
        }
        if (mapTileCache != null) {
            mapTileCache.saveTile(this.tileKey, this.payload, this.flags);
        }
    }

    /**
     * TileWriteHandler passes the image mode as level, its tile key as tileKey, and arg1 as flags.
     */
    public void setRequest(int level, int tileKey, Object payload, int flags) {
        this.tileKey = tileKey;
        this.tileLevel = level;
        this.payload = payload;
        this.flags = flags;
    }
}
