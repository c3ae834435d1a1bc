/*
 * Handles the map version response. The stream is parsed with DocumentLoader into an
 * ExtendedResult, and one message is posted to handler under handlerWhat. A result with a status
 * becomes StatusResult. Otherwise buildTileInfo turns its VersionData into MapData holding
 * comma-joined url strings. A failed parse gives code 1125, and a null stream or any other what
 * gives StatusResult with what as the code.
 */
package app.map.tiledata;

import android.os.Message;

import java.io.InputStream;

import model.ExtendedResult;
import model.MapData;

public class TileInfoHandler extends MapRequest {

    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        Object statusResult;
        if (obj != null && what == 1030) {
            InputStream inputStream = (InputStream) obj;
            ExtendedResult extendedResultBase = null;
            try {
                DocumentLoader documentLoader = new DocumentLoader(inputStream, 1);
                extendedResultBase = (ExtendedResult) documentLoader.parse();
                inputStream.close();
            } catch (Exception e) {
            }
            if (extendedResultBase != null) {
                if (extendedResultBase.status != null) {
                    statusResult = new StatusResult(extendedResultBase);
                } else {
                    statusResult = buildTileInfo(extendedResultBase);
                }
            } else {
                statusResult = new StatusResult(1125, null);
            }
        } else {
            statusResult = new StatusResult(what, null);
        }
        Message message = Message.obtain(this.handler, this.handlerWhat, statusResult);
        this.handler.sendMessage(message);
    }

    /**
     * extra must be non-null. When build() returns false, the MapData is returned with its urls
     * untouched.
     */
    public final MapData buildTileInfo(ExtendedResult extendedResultBase) {
        MapData mapData = new MapData();
        VersionData versionData = extendedResultBase.extra;
        if (versionData.build()) {
            mapData.urls.vectorUrl = MapData.toUrlString(versionData.blVcHbUrls);
            mapData.urls.overlayUrl = MapData.toUrlString(versionData.olStHbUrls);
            mapData.urls.satelliteUrl = MapData.toUrlString(versionData.blStBgUrls);
            mapData.urls.trafficUrl = MapData.toUrlString(versionData.rtsUrls);
            mapData.urls.bicycleUrl = MapData.toUrlString(versionData.olBcHbUrls);
            mapData.urls.panoramaUrl = MapData.toUrlString(versionData.olPnRdUrls);
            // tileUrl comes from the 256 path list and legacyTileUrl from the 512 path list.
            mapData.urls.tileUrl = MapData.toUrlString(versionData.path256Urls);
            mapData.urls.legacyTileUrl = MapData.toUrlString(versionData.path512Urls);
        }
        return mapData;
    }
}
