/*
 * Holds one image fetch (URL, mode, tile key, priority and stream callback) and exposes it through
 * the Request interface so a loader can queue and rank it. getId returns the hash of mode and tile
 * key, while getKey returns the URL. When the loader calls apply, the result is handed to the
 * StreamCallback, and the decoded bitmap and a state code are kept in mutable fields set
 * afterwards.
 */
package app.map.loader;

import android.graphics.Bitmap;

import app.data.Request;

import java.io.InputStream;

/**
 * Image fetch request whose cache key depends only on mode and tile key, not the URL.
 */
public class ImageRequest implements Request {

    /**
     * Request listener
     */
    public interface Listener {

        void onRequestAdded(ImageRequest request);

        void onComplete();

        void onStatusChanged(int requestId, boolean cancelRunning);

        void onProgressUpdate(int targetId, int targetLayer, ImageRequest request);
    }

    /**
     * Receives the content stream of a request.
     */
    public interface StreamCallback {

        void onStreamReady(InputStream stream, int contentLength, ImageRequest request, int status);
    }

    public final String url;
    public final int mode;
    public final int tileKey;
    public final int cacheKey;
    public final int priority;
    public final StreamCallback listener;

    /**
     * Reported through getType; starts at 0 and changes only through setState or direct
     * assignment.
     */
    public int state;
    public Bitmap bitmap;

    public ImageRequest(final String url, final int mode, final int tileKey, final int priority, final StreamCallback listener) {
        // For example, mode 0 and tile key 5 hash the string "0:5", so equal pairs share a key.
        this.cacheKey = hashKey(mode, tileKey);
        this.url = url;
        this.mode = mode;
        this.tileKey = tileKey;
        this.priority = priority;
        this.listener = listener;
        this.bitmap = null;
        this.state = 0;
    }

    /**
     * Uses String.hashCode of "mode:tileKey", so distinct pairs can still collide on the same int.
     */
    public static int hashKey(final int mode, final int tileKey) {
        return (mode + ":" + tileKey).hashCode();
    }

    @Override
    public String getKey() {
        // The queue key is the URL, whereas getId is the mode/tile hash, so two requests can
        // differ in key yet share an id.
        return this.url;
    }

    @Override
    public String getUri() {
        // Always null for this request type.
        return null;
    }

    @Override
    public int getType() {
        return this.state;
    }

    @Override
    public int getId() {
        return this.cacheKey;
    }

    @Override
    public void setTimestamp(long updateTime) {

    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void apply(Object value, int bufferSize, int type) {
        // Without a callback the delivered value is dropped.
        if (this.listener != null) {
            // Any value that is not an InputStream, null included, reaches the callback as a null
            // stream; bufferSize is passed on as the content length and type as the status.
            InputStream stream = value instanceof InputStream ? (InputStream) value : null;
            this.listener.onStreamReady(stream, bufferSize, this, type);
        }
    }

    public int getMode() {
        return mode;
    }

    public int getTileKey() {
        return tileKey;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Nulling after recycle keeps getBitmap from returning a recycled bitmap and stops a second
     * call from recycling it again.
     */
    public void recycleBitmap() {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
