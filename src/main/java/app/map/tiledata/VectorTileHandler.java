/*
 * Parses a successful response stream (what 1030) as XML in mode 2 into AddressInfo and posts one
 * message to handler under handlerWhat. Data without a status is sent as is, and data with a
 * status is wrapped in StatusResult. A failed parse sends code 1125. A null stream or any other
 * what sends StatusResult with what as the code.
 */
package app.map.tiledata;

import android.os.Message;

import java.io.InputStream;

import model.AddressInfo;

public class VectorTileHandler extends MapRequest {
    @Override // app.map.tiledata.MapRequest, app.data.Request
    public void apply(Object obj, int arg1, int what) {
        Message message;
        Object statusResult;
        if (obj != null && what == 1030) {
            InputStream inputStream = (InputStream) obj;
            AddressInfo addressInfo = null;
            try {
                XmlParser xmlParser = new XmlParser(inputStream, 2);
                addressInfo = (AddressInfo) xmlParser.parseDocument();
                // Parse exceptions are swallowed and leave addressInfo null; the stream is closed
                // only on success.
                inputStream.close();
            } catch (Exception e) {
            }
            if (addressInfo != null) {
                if (addressInfo.status == null) {
                    message = Message.obtain(this.handler, this.handlerWhat, addressInfo);
                } else {
                    statusResult = new StatusResult(addressInfo);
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
