/*
 * Downloads an image with an HTTP GET through HttpHelper and decodes it with BitmapFactory. It
 * returns null on a non-200 status, on an IOException or when the bytes cannot be decoded. The
 * content stream and the entity are closed and consumed afterwards whenever they were obtained.
 */
package app.map.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ImageUtils {

    public static Bitmap loadBitmap(String url) {
        HttpGet httpGet;
        HttpEntity entity = null;
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            httpGet = new HttpGet(url);
            HttpResponse response = HttpHelper.execute(httpGet);
            // Taken for any status, so the finally block releases the connection.
            entity = response.getEntity();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = entity.getContent();
                // decodeStream returns null for data it cannot decode, so a 200 response can still
                // produce null.
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            Log.e("ImageUtilities", "Could not load image from " + url, e);
        } finally {
            // On a non-200 status the stream was never opened, so null is passed here.
            IoUtils.closeQuietly(is);
            if (entity != null) {
                try {
                    // Reads any remaining body so the underlying connection is released.
                    EntityUtils.consume(entity);
                } catch (IOException e) {
                    Log.e("ImageUtilities", "Could not load image from " + url, e);
                }
            }
        }

        return bitmap;
    }
}
