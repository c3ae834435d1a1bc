/*
 * Clears one tile cache database when applied. The tile type comes from extra, set by
 * setCacheRequest.
 */
package app.map.tiledata;

import app.data.DataManager;

public class TileCacheFlushHandler extends MapRequest {
    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        // Without an extra nothing is cleared.
        if (this.extra != null) {
            try {
                int tileType = ((Integer) this.extra).intValue();
                MapTileCache mapTileCache = null;
                // Tile type to cache index: 0→0, 1→1, 2→2, 5→4; other types clear nothing.
                // Example: requestOverlayTile(h, w, 2) stores extra 2, so the overlay database at
                // index 2 is cleared.
                if (tileType != 0) {
                    if (tileType != 1) {
                        if (tileType != 2) {
                            if (tileType == 5) {
                                mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(4);
                            }
                        } else {
                            mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(2);
                        }
                    } else {
                        mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(1);
                    }
                } else {
                    mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(0);
                }
                if (mapTileCache != null) {
                    mapTileCache.clearCache();
                }
            } catch (Exception e) {
                // A non-Integer extra raises ClassCastException, which is caught and printed here.
                e.printStackTrace();
            }
        }
    }
}
