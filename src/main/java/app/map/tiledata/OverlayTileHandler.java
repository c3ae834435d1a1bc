/*
 * Parses a successful response stream (what 1030) as XML in mode 1 into MapData and posts exactly
 * one message to handler under handlerWhat. Data without a status is sent as is, and data with a
 * status is wrapped in StatusResult. A failed parse sends StatusResult code 1125. A null stream or
 * any other what sends StatusResult with what as the code.
 */
package app.map.tiledata;

import android.os.Message;

import java.io.InputStream;

import model.MapData;

public class OverlayTileHandler extends MapRequest {
    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        Message message;
        Object statusResult;
        if (obj != null && what == 1030) {
            InputStream inputStream = (InputStream) obj;
            MapData mapData = null;
            try {
                XmlParser xmlParser = new XmlParser(inputStream, 1);
                mapData = (MapData) xmlParser.parseDocument();
                // Parse exceptions are swallowed and leave mapData null. The stream is closed only
                // when parsing finishes without throwing.
                inputStream.close();
            } catch (Exception e) {
            }
            if (mapData != null) {
                if (mapData.status == null) {
                    message = Message.obtain(this.handler, this.handlerWhat, mapData);
                } else {
                    statusResult = new StatusResult(mapData);
                    message = Message.obtain(this.handler, this.handlerWhat, statusResult);
                }
            } else {
                statusResult = new StatusResult(1125, null);
                message = Message.obtain(this.handler, this.handlerWhat, statusResult);
            }
        } else {
            statusResult = new StatusResult(what, null);
            message = Message.obtain(this.handler, this.handlerWhat, statusResult);
        }
        // handler must be set before apply runs, since it is dereferenced here.
        this.handler.sendMessage(message);
    }
}
