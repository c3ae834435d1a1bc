/*
 * Forwards a fetched tile result to the image request held in extra. In DEBUG mode it also queues
 * a type 12 TileRequestHandler to store successful data in the cache. The stream is rewound after
 * the image request has read it, so the save request receives it from the start. On success the
 * stream is closed after queuing.
 */
package app.map.tiledata;

import app.data.DataManager;
import app.data.GzipAwareInputStream;
import app.data.ServerConfig;
import app.map.loader.ImageRequest;
import app.util.AnimationGuard;

import java.io.IOException;

public class TileWriteHandler extends MapRequest {
    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        // Failures and null results are only forwarded; nothing is saved or closed here.
        if (obj == null || what != 1030) {
            ((ImageRequest) this.extra).apply(obj, arg1, what);
            return;
        }
        ImageRequest imageRequest = (ImageRequest) this.extra;
        imageRequest.apply(obj, arg1, what);
        if (ServerConfig.DEBUG) {
            ((GzipAwareInputStream) obj).reset();
            TileRequestHandler tileRequestHandler = (TileRequestHandler) MapRequest.createRequest(12);
            Boolean is = AnimationGuard.isValid(tileRequestHandler);
            if (!is) {
                return;
            }
            tileRequestHandler.setHandler(null, this.handlerWhat, 12);
            // The image mode becomes the level, so it picks the cache by the same mapping that
            // TileRequestHandler applies.
            tileRequestHandler.setRequest(imageRequest.getMode(), imageRequest.getTileKey(), obj, arg1);
            DataManager.getInstance().handleMessage(null, 12, tileRequestHandler);
        }
        try {
            ((GzipAwareInputStream) obj).close();
        } catch (IOException e) {
            // A failure to close is printed and not rethrown.
            e.printStackTrace();
        }
    }
}
