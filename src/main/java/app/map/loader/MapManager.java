/*
 * Process-wide coordinator that loads map configuration and pushes its tile URLs into an NMapView.
 * attach and release count the views in use: the first attach starts either DataManager or
 * TileDataProvider, depending on useNewMode, and the last release stops it. init and loadData
 * either reuse the cached lastMapData or request new data, refetching once the cache is older than
 * 12 hours. handleMessage routes handler messages: what 1 carries map data or a load error, and
 * what 2 carries an address or status for the listener. The cache and its timestamp are static, so
 * every view shares them.
 */
package app.map.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util.AnimationGuard;
import app.data.DataManager;
import app.data.ServerConfig;
import app.maps.engine.AppSettings;
import model.AddressInfo;
import model.ExtendedResult;
import model.MapData;
import model.StatusInfo;
import app.map.tiledata.StatusResult;
import app.map.tiledata.TileCacheChecker;
import app.map.tiledata.TileCacheFactory;
import app.map.tiledata.TileServiceManager;

import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapView;

import java.net.URLEncoder;
import java.util.Calendar;

public class MapManager {

    /**
     * Also turns ServerConfig debug mode on, supplies a tile cache factory and triggers the
     * overlay tile requests.
     */
    public static boolean locationEnabled = false;
    /**
     * Milliseconds since the epoch of the last applyMapData call; 0 means no data is cached.
     */
    public static long lastUpdateTime = 0;
    public static MapData lastMapData = null;
    public static MapManager instance = null;
    public String appKey = null;
    /**
     * Selects the DataManager/TileServiceManager path when true and TileDataProvider when false.
     */
    public static boolean useNewMode = true;

    /**
     * Number of attach calls not yet matched by release.
     */
    public int refCount = 0;
    /**
     * Set when the first attach found DataManager already initialized; the last release then
     * leaves it running.
     */
    public boolean pendingStop = false;
    public Context context = null;

    public static String cachedUserAgent;

    /**
     * Returns the request listener of the active loader.
     */
    public ImageRequest.Listener getActiveManager() {
        return useNewMode ? TileServiceManager.getInstance() : TileDataProvider.getInstance();
    }

    /**
     * Created on first call; later calls return the same object.
     */
    public static MapManager getInstance() {

        if (instance == null) {
            instance = new MapManager();
        }

        return instance;
    }

    /**
     * Messages 0, 1 and 2 are reported as handled even when their payload is not recognized; any
     * other what returns false so the caller can process it.
     */
    public boolean handleMessage(Message msg, Handler handler, NMapView mapView, NMapActivity.MapEventListener listener) {

        switch (msg.what) {

          case 2:
            if (msg.obj instanceof AddressInfo) {
                notifyListener((AddressInfo) msg.obj, null, listener);
                return true;
            }

            if (msg.obj instanceof StatusResult) {
                StatusResult statusResult = (StatusResult) msg.obj;
                applyNetworkError(statusResult);
                notifyListener(null, new StatusInfo(statusResult.code, statusResult.message), listener);
                return true;
            }

            return true;

          case 1:
            MapData mapData;

            // Map data arrives either ready-made or as an ExtendedResult that is converted first.
            if (msg.obj instanceof MapData) {
                mapData = (MapData) msg.obj;
            } else if (msg.obj instanceof ExtendedResult) {
                mapData = buildMapData((ExtendedResult) msg.obj);
            } else {
                if (msg.obj instanceof StatusResult) {
                    StatusResult status = (StatusResult) msg.obj;
                    applyNetworkError(status);

                    StatusInfo err_info = new StatusInfo(status.code, status.message);

                    // 기본 맵 정보가 없을 경우에만 에러 메시지 표시
                    if (mapView != null && lastMapData == null) {
                        mapView.notifyMapEvent(err_info);
                    }

                }

                // Unrecognized payloads, null included, are silently consumed.
                return true;
            }

            applyMapData(mapData, handler, mapView);

            return true;

          case 0:
            return true;
        }

        return false;
    }

    public final StatusResult applyNetworkError(StatusResult statusResult) {
        if (statusResult.message == null) {
            // The range is inclusive: code 1030 with no message becomes "Network error", while
            // code 1039 keeps a null message. The same object is modified and returned.
            if (statusResult.code >= 1024 && statusResult.code <= 1038) {
                statusResult.message = "Network error";
            }
        }

        return statusResult;
    }

    public final MapData buildMapData(ExtendedResult result) {
        MapData mapData = new MapData();

        // When build() fails, the MapData is returned with its URL fields as constructed.
        if (result.extra.build()) {
            mapData.urls.vectorUrl = MapData.toUrlString(result.extra.blVcHbUrls);
            mapData.urls.overlayUrl = MapData.toUrlString(result.extra.olStHbUrls);
            mapData.urls.satelliteUrl = MapData.toUrlString(result.extra.blStBgUrls);
            mapData.urls.trafficUrl = MapData.toUrlString(result.extra.rtsUrls);
            mapData.urls.bicycleUrl = MapData.toUrlString(result.extra.olBcHbUrls);
            mapData.urls.panoramaUrl = MapData.toUrlString(result.extra.olPnRdUrls);
            mapData.urls.tileUrl = MapData.toUrlString(result.extra.path256Urls);
            mapData.urls.legacyTileUrl = MapData.toUrlString(result.extra.path512Urls);
        }

        return mapData;
    }

    public final void applyMapData(MapData mapData, Handler loader, NMapView mapView) {
        // Becomes the showMap flag: on the very first data, mapView.notifyMapEvent(null) runs, the same call
        // that received the error info earlier.
        boolean notify = lastMapData != null;

        // Once stored, later StatusResult errors on message 1 are no longer shown on the map.
        lastMapData = mapData;

        Calendar calendar = Calendar.getInstance();
        java.util.Date date = calendar.getTime();
        // This timestamp drives the 12-hour expiry in attach and loadData.
        lastUpdateTime = date.getTime();

        updateMapView(mapData, loader, mapView, notify);
    }

    public final void updateMapView(MapData mapData, Handler loader, NMapView mapView, boolean showMap) {
        // With no view the data is still cached by applyMapData, so a later loadData can apply it.
        if (mapView == null) {
            return;
        }

        MapData.Urls urls = mapData.urls;

        if (AppSettings.annotation_enabled) {
            mapView.getMapController().setCustomOptionA(urls.tileUrl);
            mapView.getMapController().setCustomOptionB(urls.legacyTileUrl);
        }

        // Overlay tiles and resetView only follow when setMultiOptions reports a change; with
        // location on, overlay indices 0, 1 and 2 are requested.
        if (mapView.getMapController().setMultiOptions(urls.vectorUrl, urls.satelliteUrl, urls.overlayUrl, urls.trafficUrl, urls.panoramaUrl, urls.bicycleUrl)) {
            if (locationEnabled) {
                TileServiceManager.requestOverlayTile(loader, 0, 0);
                TileServiceManager.requestOverlayTile(loader, 0, 1);
                TileServiceManager.requestOverlayTile(loader, 0, 2);
            }

            mapView.getMapController().resetView();
        }

        if (!showMap) {
            mapView.notifyMapEvent(null);
        }
    }

    public final void notifyListener(AddressInfo addressInfo, StatusInfo statusInfo, NMapActivity.MapEventListener listener) {
        if (listener != null) {
            listener.onMapEvent(addressInfo, statusInfo);
        }
    }

    public void release(NMapView mapView) {
        // An extra release is ignored, so the count never goes below zero.
        if (refCount > 0) {
            --refCount;

            if (refCount == 0) {
                if (useNewMode) {
                    if (!pendingStop) {
                        DataManager.getInstance().destroy();
                    }
                } else {
                    TileDataProvider.getInstance().stopLoader();
                }
            }
        }
    }

    public void attach(Context context, NMapView mapView) {
        // 43200000 ms is 12 hours: data stored at 08:00 and attached at 20:01 is dropped, so
        // loadData fetches fresh data.
        if (lastUpdateTime > 0) {
            Calendar calendar = Calendar.getInstance();
            java.util.Date date = calendar.getTime();
            long currentTime = date.getTime();

            /* 24 * 60 * 60 * 1000 / 2*/
            long interval = currentTime - lastUpdateTime;

            if (interval > 43200000) {
                lastMapData = null;
                lastUpdateTime = 0;
            }
        }

        // Only the first attach starts loading and records the context; later attaches just raise
        // the count.
        if (refCount == 0) {
            if (useNewMode) {
                ServerConfig.setDebugEnabled(locationEnabled);
                DataManager manager = DataManager.getInstance();
                TileCacheFactory factory = null;

                if (locationEnabled) {
                    factory = TileCacheFactory.getInstance();
                }

                // A DataManager set up elsewhere is reused, and pendingStop records that this
                // class must not destroy it.
                if (manager.isNotInitialized()) {
                    manager.init(context, TileCacheChecker.getInstance(), factory, false);
                    pendingStop = false;
                } else {
                    pendingStop = true;
                }
            } else {
                TileDataProvider.getInstance().startLoader();
            }

            // init and loadData read this field, so they rely on an earlier attach.
            this.context = context;
        }

        ++refCount;
    }

    public void init(String apiKey, Handler loader, NMapView mapVw, boolean showMap) {
        this.appKey = apiKey;

        // When the guard refuses, only the API key is stored and nothing is loaded.
        if (!AnimationGuard.isAllowed(context)) {
            return;
        }

        ServerConfig.setMapKey(context.getPackageName());

        loadData(context.getPackageName(), loader, mapVw, showMap);
    }

    public void loadData(String pkgName, Handler loader, NMapView mapVw, boolean showMap) {
        // In the old mode loadData does nothing.
        if (useNewMode) {
            if (lastMapData == null) {
                // With no cache, the user agent is registered through logEvent and a vector tile
                // request follows.
                logEvent(3, buildUserAgent(context, pkgName));
            } else {
                // Cached data is shown at once; a new request is sent only when it is more than 12
                // hours old.
                updateMapView(lastMapData, loader, mapVw, showMap);

                if (lastUpdateTime <= 0) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                java.util.Date date = calendar.getTime();
                long curTime = date.getTime();

                /* 24 * 60 * 60 * 1000 / 2*/
                long elapsed = curTime - lastUpdateTime;

                if (elapsed <= 43200000) {
                    return;
                }
            }

            TileServiceManager.requestVectorTile(loader, 1, 0);
        }
    }

    public void logEvent(int logType, String value) {
        if (useNewMode) {
            ServerConfig.setServer(logType, value);
            // The key given to init becomes the client secret.
            ServerConfig.clientSecret = appKey;
        }
    }

    public final String buildUserAgent(Context context, String pkgName) {
        if (!AnimationGuard.isAllowed(context)) {
            // May return null if no agent was ever built.
            return cachedUserAgent;
        }

        // Built once per process; pkgName values passed on later calls are ignored.
        if (cachedUserAgent == null) {
            try {
                pkgName = URLEncoder.encode(pkgName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String version;
            try {
                version = URLEncoder.encode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                version = "0.0.0";
            }

            // For package "app.demo" with version "1.2" this gives "android_app.demo_1.2"; if the
            // version lookup fails, "0.0.0" is used instead.
            cachedUserAgent = "android_" + pkgName + "_" + version;
        }

        return cachedUserAgent;
    }
}
