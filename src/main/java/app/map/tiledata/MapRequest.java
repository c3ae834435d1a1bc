/*
 * Base map request: it holds the Handler and message what that replies are posted to, a type, a
 * priority and a url that doubles as the request key, plus a static factory that picks a subclass
 * by type number. Callers create a request through createRequest, fill it with one of the set
 * methods, then pass it to DataManager or an HTTP task. Subclasses override apply to consume the
 * result. Here apply and setTimestamp do nothing and getUri always returns null.
 */
package app.map.tiledata;

import android.os.Handler;

import app.data.Request;
import app.data.ServerConfig;

public class MapRequest implements Request {
    public Handler handler;
    public int handlerWhat;
    public Object extra;
    public int requestType;
    public int priority;
    public String url;

    /**
     * Appends ServerConfig.clientSecret as an extra query parameter joined with "&", so url must
     * already carry a query string.
     */
    public static String appendApiKey(String url) {
        return url + "&X-NCP-APIGW-API-KEY-ID=" + ServerConfig.clientSecret;
    }

    /**
     * Type to subclass: 0 OverlayTileHandler, 1 TileInfoHandler, 2 VectorTileHandler, 8
     * TileWriteHandler, 12 TileRequestHandler, 54 TileCacheFlushHandler, 101 RouteRequest. Any
     * other type returns null, which every caller here checks before use.
     */
    public static MapRequest createRequest(int type) {
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    return new VectorTileHandler();
                }
                if (type == 8) {
                    return new TileWriteHandler();
                }
                if (type == 12) {
                    return new TileRequestHandler();
                }
                if (type != 54) {
                    if (type != 101) {
                        return null;
                    }
                    return new RouteRequest();
                }
                return new TileCacheFlushHandler();
            }
            return new TileInfoHandler();
        }
        return new OverlayTileHandler();
    }

    @Override
    public void apply(Object obj, int arg1, int what) {
    }

    @Override
    public String getKey() {
        return this.url;
    }

    @Override
    public String getUri() {
        return null;
    }

    /**
     * The id is the handler what value, so RouteRequest.applyFilter compares its routeType against
     * this number.
     */
    @Override // app.data.Request
    public int getId() {
        return this.handlerWhat;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override // app.data.Request
    public int getType() {
        return this.requestType;
    }

    @Override // app.data.Request
    public void setTimestamp(long when) {
    }

    public void setRequestFrom(int type, Request source) {
        this.requestType = type;
        this.extra = source;
        // Type 8 takes its url and id from the wrapped image request, so cancels find it.
        if (type == 8) {
            this.url = source.getKey();
            this.handlerWhat = source.getId();
        }
    }

    public void setHandler(Handler handler, int what, int requestType) {
        this.handler = handler;
        this.handlerWhat = what;
        this.requestType = requestType;
    }

    /**
     * Only requestType 1 builds a url; for any other type the url keeps its previous value.
     */
    public void setMapUrl(Handler handler, int what, int requestType, int param) {
        String path;
        this.handler = handler;
        this.handlerWhat = what;
        this.requestType = requestType;
        if (requestType == 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("https://");
            // With a client secret the url targets apiHost with the map key; without one it
            // targets serverHost's xml endpoint. Both branches then add output=xml, the caller key
            // and the secret.
            if (ServerConfig.clientSecret != null) {
                builder.append(ServerConfig.apiHost);
                builder.append("/map-mobile/v1-onetile/mapInfo?request=getVersion&apiVersion=2.0&device=android");
                builder.append("&url=");
                builder.append(ServerConfig.getMapKey());
                path = "&target=map&type=ANDROID";
            } else {
                builder.append(ServerConfig.serverHost);
                path = "/__extservice__/map/visMapInfo.xml?request=getVersion&apiVersion=2.0&device=android";
            }

            StringBuilder result = builder.append(path);
            result.append("&output=xml&caller=");
            result.append(ServerConfig.serverKey);
            String url = appendApiKey(result.toString());
            this.url = url;
        }
    }

    public void setCacheRequest(Handler handler, int what, int requestType, int param) {
        this.handler = handler;
        this.handlerWhat = what;
        this.requestType = requestType;
        // Integer.MAX_VALUE is the largest priority an int allows.
        this.priority = Integer.MAX_VALUE;
        // param is boxed to an Integer here, and TileCacheFlushHandler reads it back as the tile
        // type to clear.
        this.extra = param;
    }
}
