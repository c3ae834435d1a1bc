/*
 * Singleton that links image loader events and map requests to DataManager. Its constructor
 * registers a provider whose methods each build a RouteRequest (type 101) that cancels sessions:
 * all of them, those matching by id, or those matching by type. Each new image request is wrapped
 * in a type 8 TileWriteHandler and queued. Completion flushes type 8, and a status change
 * refreshes or cancels by id. Static helpers start the version fetch over HTTP and queue a type 54
 * cache flush.
 */
package app.map.tiledata;

import android.os.Handler;

import java.io.InputStream;

import app.data.DataManager;
import app.data.HttpAsyncTask;
import app.data.Request;
import app.map.loader.ImageRequest;
import model.ExtendedResult;

public class TileServiceManager implements ImageRequest.Listener {
    public static TileServiceManager instance;

    /**
     * Each method returns a fresh RouteRequest, or null if createRequest(101) ever returned null.
     */
    public final DataManager.RequestProvider requestProvider = new DataManager.RequestProvider() {
        @Override // app.data.DataManager.RequestProvider
        public Request getLoadAllRequest() {
            // Returns a cancelled RouteRequest, so applyFilter marks every session it visits
            // cancelled.
            RouteRequest routeRequest = (RouteRequest) MapRequest.createRequest(101);
            if (routeRequest != null) {
                routeRequest.cancel();
            }
            return routeRequest;
        }

        @Override // app.data.DataManager.RequestProvider
        public Request getLoadRequest(int routeType, boolean reverse) {
            RouteRequest routeRequest = (RouteRequest) MapRequest.createRequest(101);
            if (routeRequest != null) {
                routeRequest.setRouteType(routeType, reverse);
            }
            return routeRequest;
        }

        @Override // app.data.DataManager.RequestProvider
        public Request getSaveRequest(int param, boolean reverse) {
            RouteRequest routeRequest = (RouteRequest) MapRequest.createRequest(101);
            if (routeRequest != null) {
                routeRequest.setRouteOption(param, reverse);
            }
            return routeRequest;
        }
    };

    public TileServiceManager() {
        // Registering here means the provider is in place as soon as getInstance first runs.
        DataManager.getInstance().setProvider(this.requestProvider);
    }

    public static TileServiceManager getInstance() {
        if (instance == null) {
            instance = new TileServiceManager();
        }
        return instance;
    }

    /**
     * Builds the version url through setMapUrl with type 1 and fetches it asynchronously. The
     * anonymous task's parseStream turns the body into an ExtendedResult with DocumentLoader, and
     * the request's own apply is not involved.
     */
    public static boolean requestVectorTile(Handler handler, int handlerWhat, int param) {
        MapRequest mapRequest = MapRequest.createRequest(1);
        if (mapRequest != null) {
            mapRequest.setMapUrl(handler, handlerWhat, 1, param);
            new HttpAsyncTask(handler, handlerWhat) {
                @Override
                public ExtendedResult parseStream(InputStream is) {
                    return parseExtended(is);
                }

                public ExtendedResult parseExtended(InputStream is) {
                    DocumentLoader loader = new DocumentLoader(is, 1);
                    return (ExtendedResult) loader.parse();
                }
            }.executeAsync(mapRequest.getKey());
        }
        // Returns true even when no request was created.
        return true;
    }

    /**
     * Queues a type 54 flush with requestType stored as the tile type. TileCacheChecker applies
     * type 54 at once, clearing the matching cache.
     */
    public static boolean requestOverlayTile(Handler handler, int handlerWhat, int requestType) {
        MapRequest mapRequest = MapRequest.createRequest(54);
        if (mapRequest != null) {
            mapRequest.setCacheRequest(handler, handlerWhat, 54, requestType);
            DataManager dataManager = DataManager.getInstance();
            if (dataManager != null) {
                dataManager.handleMessage(handler, 54, mapRequest);
            }
        }
        return true;
    }

    @Override // app.map.loader.ImageRequest.Listener
    public void onRequestAdded(ImageRequest mapImage) {
        mapImage.setState(8);
        MapRequest mapRequest = MapRequest.createRequest(8);
        if (mapRequest != null) {
            // The image request becomes extra, and TileWriteHandler forwards every result to it.
            mapRequest.setRequestFrom(8, mapImage);
            DataManager dataManager = DataManager.getInstance();
            if (dataManager != null) {
                dataManager.handleMessage(null, 8, mapRequest);
            }
        }
    }

    @Override // app.map.loader.ImageRequest.Listener
    public void onProgressUpdate(int targetId, int targetLayer, ImageRequest mapImage) {
    }

    @Override // app.map.loader.ImageRequest.Listener
    public void onComplete() {
        // Type 8 is the type of the write requests queued in onRequestAdded.
        DataManager.getInstance().flushType(8);
    }

    @Override // app.map.loader.ImageRequest.Listener
    public void onStatusChanged(int requestId, boolean cancelRunning) {
        DataManager manager = DataManager.getInstance();
        // With cancelRunning the request is refreshed; otherwise cancelRequest is called for it.
        if (cancelRunning) {
            manager.requestRefresh(requestId);
        } else {
            manager.cancelRequest(requestId);
        }
    }
}
