/*
 * Singleton factory that DataManager uses to create tile cache adapters: five MapTileCache
 * databases, one per index, and no external adapters. The index passed to getAdapterOrCreate
 * elsewhere picks the database file here.
 */
package app.map.tiledata;

import android.content.Context;

import app.data.DataManager;
import app.data.DbAdapter;

public class TileCacheFactory implements DataManager.AdapterFactory {
    public static TileCacheFactory instance;

    public static TileCacheFactory getInstance() {
        if (instance == null) {
            instance = new TileCacheFactory();
        }
        return instance;
    }

    @Override // app.data.DataManager.AdapterFactory
    public int getCacheSize() {
        // Five slots, matching indices 0 to 4 in createAdapter.
        return 5;
    }

    @Override // app.data.DataManager.AdapterFactory
    public DbAdapter createAdapter(Context context, int index) {
        // Indices 0 to 4 open the map, satellite, overlay, traffic and bicycle tile databases; any
        // other index yields null.
        switch (index) {
            case 0:
                return new MapTileCache(context, "mapTile.db");
            case 1:
                return new MapTileCache(context, "SatelliteTile.db");
            case 2:
                return new MapTileCache(context, "OverlayTile.db");
            case 3:
                return new MapTileCache(context, "TrafficTile.db");
            case 4:
                return new MapTileCache(context, "BicycleTile.db");
            default:
                return null;
        }
    }

    @Override // app.data.DataManager.AdapterFactory
    public DbAdapter createExternalAdapter(Context context, int requestType) {
        return null;
    }

    @Override // app.data.DataManager.AdapterFactory
    public boolean isExternal(int requestType) {
        return false;
    }
}
