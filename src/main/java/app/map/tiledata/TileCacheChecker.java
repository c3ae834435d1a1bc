package app.map.tiledata;

import app.data.DataManager;
import app.data.Request;
import app.data.RequestFilter;
import app.data.ServerConfig;
import app.map.loader.ImageRequest;
import model.TypedValue;

public class TileCacheChecker implements RequestFilter {
    public static TileCacheChecker instance;

    public static TileCacheChecker getInstance() {
        if (instance == null) {
            instance = new TileCacheChecker();
        }
        return instance;
    }

    @Override // app.data.RequestFilter
    public boolean accept(Object obj, DataManager dataManager) {
        Request request = (Request) obj;
        int type = request.getType();
        // Types 12 and 54 run at once with a null result and count as handled. Type 8 counts as
        // handled only on a cache hit while ServerConfig.DEBUG is set; all other types
        // pass.
        if (type != 8) {
            if (type != 12 && type != 54) {
                return false;
            }
            request.apply(null, 0, 0);
            return true;
        } else if (ServerConfig.DEBUG && tryLoadFromCache(request)) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean tryLoadFromCache(Request request) {
        MapTileCache mapTileCache;
        TypedValue typedValue;
        ImageRequest imageRequest = (ImageRequest) ((MapRequest) request).extra;
        if (imageRequest != null) {
            mapTileCache = null;
            // Image mode selects the cache: 0 goes to index 0, 1 to index 1, and 2 or 5 to index
            // 2. Any other mode, or no image request, means no lookup.
            if (imageRequest.getMode() == 0) {
                mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(0);
            } else if (imageRequest.getMode() == 1) {
                mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(1);
            } else if (imageRequest.getMode() == 2 || imageRequest.getMode() == 5) {
                mapTileCache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(2);
            }
        } else {
            mapTileCache = null;
        }
        // The tile key is the row uid. A hit is delivered with what 1030, the code the handlers treat
        // as a successful load.
        if (mapTileCache != null && (typedValue = mapTileCache.loadTile(imageRequest.getTileKey())) != null) {
            imageRequest.apply(typedValue.value, typedValue.kind, 1030);
            return true;
        }
        return false;
    }
}
