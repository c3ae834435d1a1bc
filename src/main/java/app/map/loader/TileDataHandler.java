/*
 * Handles tile image streams passed in by ImageRequest and makes a bitmap that fits the tile they
 * belong to. onStreamReady checks the tile's state with TileManager through resolveState and
 * validateStatus, then decodes the stream. TileScaler then resizes or crops the result, and
 * drawTile either gives it to the task or paints it over the tile's existing bitmap. The handler
 * callback then runs applyBitmapFor, which stores the bitmap on the TileImage. Through
 * scheduleTile or advanceTile it then picks the next layer to request or sets state 7.
 */
package app.map.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nhn.android.maps.maplib.NGPoint;

import java.io.InputStream;

import app.util.AnimationGuard;

/**
 * Decodes tile streams on the calling thread and passes every result to handler, which updates
 * TileImage states on its own looper thread.
 */
public class TileDataHandler implements ImageRequest.StreamCallback {

    public final Handler handler;
    public final Paint paint;
    public final TileManager tileManager;
    public final TileScaler scaler;

    public TileDataHandler(TileManager tileManager, TileScaler scaler) {
        this.paint = new Paint();
        // Handler(Callback) binds to the looper of the thread running this constructor, so the
        // object must be built on a thread with a looper. The callback reads tileManager only when
        // a message arrives, after the constructor has assigned it.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // What 0 is the only message this class sends; any other message returns false, so
                // the Handler falls back to its default handling.
                if (message.what == 0) {
                    Object obj = message.obj;
                    if (obj instanceof ImageRequest) {
                        ImageRequest tileLoadTask = (ImageRequest) obj;
                        // The tile is looked up again by key at delivery time and may be null if
                        // the manager no longer holds it; applyBitmapFor then rejects the bitmap.
                        TileImage tile = TileDataHandler.this.tileManager.getTile(tileLoadTask.getTileKey());
                        Bitmap bitmap = tileLoadTask.getBitmap();
                        if (bitmap != null) {
                            // A rejected bitmap is recycled through the task so it is not left
                            // attached to any tile.
                            if (!TileDataHandler.this.applyBitmapFor(tile, bitmap, tileLoadTask.getMode())) {
                                tileLoadTask.recycleBitmap();
                            }
                        } else if (tile != null && tile.isRequested()) {
                            tile.setState(8);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        this.tileManager = tileManager;
        this.scaler = scaler;
        // 204 of 255 is 80% opacity. It is used only when a mode-3 task is drawn over the tile's
        // existing bitmap.
        this.paint.setAlpha(204);
    }

    @Override
    public void onStreamReady(InputStream inputStream, int contentLength, ImageRequest tileLoadTask, int errCode) {
        if (tileLoadTask == null) {
            Log.e("NMapTileDataHandler", "processData: tileData is null, errCode=" + errCode);
            return;
        }
        // A null stream skips decoding but still falls through to the message posted below.
        if (inputStream != null) {
            int mode = tileLoadTask.getMode();
            // The point starts at (-1, -1), which scaleBitmap reads as no crop; getTileState
            // receives it before scaling happens.
            NGPoint offsetPoint = new NGPoint(-1, -1);
            int state = resolveState(this.tileManager.getTileState(tileLoadTask.getTileKey(), mode, offsetPoint), mode);
            // For a rejected state the method returns before posting, so the handler thread never
            // sees this task.
            if (!validateStatus(state)) {
                return;
            }
            Bitmap tileBitmap = BitmapFactory.decodeStream(inputStream);
            // When the stream cannot be decoded, the image is loaded a second time from the task
            // key.
            if (tileBitmap == null) {
                Log.w("NMapTileDataHandler", "processData: retry loading url=" + tileLoadTask.getKey());
                tileBitmap = ImageUtils.loadBitmap(tileLoadTask.getKey());
            }
            Bitmap.Config defaultConfig = TileImage.defaultConfig;
            // This config only matters when the decoded bitmap reports no config of its own, since
            // scaleBitmap uses it only then.
            if (!TileImage.canRecycle() && mode == 4) {
                defaultConfig = TileImage.fallbackConfig;
            }
            Bitmap scaledBitmap = this.scaler.scaleBitmap(tileBitmap, offsetPoint, defaultConfig);
            // If the scaler made a new bitmap, the decoded one is recycled. If it returned the
            // same object, that object must stay alive.
            if (!(scaledBitmap == null || scaledBitmap == tileBitmap)) {
                if (tileBitmap != null) {
                    tileBitmap.recycle();
                }
                tileBitmap = scaledBitmap;
            }
            if (tileBitmap != null) {
                drawTile(tileBitmap, state, tileLoadTask);
            } else {
                Log.e("NMapTileDataHandler", "processData: imageData failed to decode url=" + tileLoadTask.getKey());
            }
        }
        // Posted even after a failed decode, so the handler thread still gets the chance to mark
        // the tile.
        this.handler.sendMessage(Message.obtain(this.handler, 0, tileLoadTask));
    }

    // A state that does not match the layer of the loaded data becomes state 8.
    public final int resolveState(int state, int mode) {
        // The pairs are state 3 with mode 2, 4 with 3, 6 with 4, 5 with 5, and 2 with the
        // manager's mode. State 6 at mode 4 stays 6, but at mode 3 it becomes 8.
        return state == 3 && mode != 2 || state == 4 && mode != 3 || state == 6 && mode != 4 || state == 5 && mode != 5
                || state == 2 && mode != this.tileManager.getMode() ? 8 : state;
    }

    /**
     * Runs only when AnimationGuard accepts both the bitmap and the task. When shouldScale is
     * true, the new image is painted at the origin of the tile's current bitmap, the decoded
     * bitmap is recycled and the task carries the tile's bitmap; if the tile has no bitmap, the
     * task gets no new one. For other states, such as 2, the decoded bitmap goes to the task as it
     * is.
     */
    public final void drawTile(Bitmap bitmap, int state, ImageRequest tileLoadTask) {
        if (AnimationGuard.isValid(bitmap) && AnimationGuard.isValid(tileLoadTask)) {
            if (shouldScale(state)) {
                Bitmap tileBitmap = this.tileManager.getTileBitmap(tileLoadTask.getTileKey());
                if (tileBitmap != null) {
                    // Mode 3 draws through the translucent paint so the layer below shows through;
                    // every other mode draws fully opaque.
                    new Canvas(tileBitmap).drawBitmap(bitmap, 0.0f, 0.0f, tileLoadTask.getMode() == 3 ? this.paint : null);
                    bitmap.recycle();
                    tileLoadTask.setBitmap(tileBitmap);
                    return;
                }
                return;
            }
            tileLoadTask.setBitmap(bitmap);
        }
    }

    /**
     * Runs after a requested tile has taken its base bitmap while loads are still pending. With
     * exactly one pending load, the first matching flag wins in the order night, hiDpi, satellite,
     * giving state 6, 4 or 5 and the matching send call. Any other count, or none of those flags,
     * sets state 3 and calls preloadTile.
     */
    public final void scheduleTile(TileImage tileImage) {
        if (AnimationGuard.isValid(tileImage)) {
            int pendingLoads = this.tileManager.getPendingLoads();
            if (pendingLoads == 1 && this.tileManager.isNightMode()) {
                tileImage.setState(6);
                this.tileManager.sendNightTile(tileImage);
            } else if (pendingLoads == 1 && this.tileManager.isHiDpi()) {
                tileImage.setState(4);
                this.tileManager.sendTopTile(tileImage);
            } else if (pendingLoads == 1 && this.tileManager.isSatellite()) {
                tileImage.setState(5);
                this.tileManager.sendSatelliteTile(tileImage);
            } else {
                tileImage.setState(3);
                this.tileManager.preloadTile(tileImage);
            }
        }
    }

    /**
     * Runs on the handler thread and returns false when the bitmap was not attached, so the caller
     * recycles it. A requested tile accepts only the manager's current mode. A top-pending tile
     * accepts only mode 2 and then moves on through advanceTile.
     */
    public final boolean applyBitmapFor(TileImage tileImage, Bitmap bitmap, int mode) {
        boolean accepted = true;
        if (tileImage != null) {
            if (tileImage.isRequested() && this.tileManager.getMode() == mode) {
                tileImage.setBitmap(bitmap);
                // While loads remain pending the tile moves to its next layer; otherwise state 7
                // ends its loading.
                if (this.tileManager.getPendingLoads() > 0) {
                    scheduleTile(tileImage);
                } else {
                    tileImage.setState(7);
                }
            } else if (tileImage.isTopPending() && mode == 2) {
                tileImage.setBitmap(bitmap);
                advanceTile(tileImage);
            } else if (matchesPending(tileImage, mode)) {
                // Follow-up layers are accepted only with their matching mode: hiDpi pending with
                // 3, night pending with 4, satellite pending with 5.
                tileImage.setBitmap(bitmap);
                tileImage.setState(7);
            } else {
                accepted = false;
            }
        } else {
            accepted = false;
        }
        if (accepted) {
            // The scaler is told about every tile that took a new bitmap, after that tile's state
            // has already been updated.
            this.scaler.updateTile(tileImage);
        }
        return accepted;
    }

    /**
     * Works like scheduleTile but for exactly two pending loads, with the order hiDpi, night,
     * satellite. For example, with two loads and both hiDpi and night set, state 4 and sendTopTile
     * are chosen. Any other count sets state 7.
     */
    public final void advanceTile(TileImage tileImage) {
        if (AnimationGuard.isValid(tileImage)) {
            int pendingLoads = this.tileManager.getPendingLoads();
            if (pendingLoads == 2 && this.tileManager.isHiDpi()) {
                tileImage.setState(4);
                this.tileManager.sendTopTile(tileImage);
            } else if (pendingLoads == 2 && this.tileManager.isNightMode()) {
                tileImage.setState(6);
                this.tileManager.sendNightTile(tileImage);
            } else if (pendingLoads == 2 && this.tileManager.isSatellite()) {
                tileImage.setState(5);
                this.tileManager.sendSatelliteTile(tileImage);
            } else {
                tileImage.setState(7);
            }
        }
    }

    /**
     * Accepts states 2 to 6. For example, 8 from resolveState, or 7, stops onStreamReady before it
     * decodes anything.
     */
    public final boolean validateStatus(int state) {
        return state == 2 || state == 3 || state == 4 || state == 6 || state == 5;
    }

    /**
     * Decides whether drawTile composites over the existing tile bitmap: states 3, 4 and 5 always
     * do, 6 only when TileImage.canRecycle is true, and 2 never does.
     */
    public final boolean shouldScale(int state) {
        if (state == 6) {
            return TileImage.canRecycle();
        }
        return state == 3 || state == 4 || state == 6 || state == 5;
    }

    public final boolean matchesPending(TileImage tileImage, int mode) {
        // False when AnimationGuard rejects the tile, before any pending flag is read.
        if (!AnimationGuard.isValid(tileImage)) {
            return false;
        }
        return (tileImage.isHiDpiPending() && mode == 3) || (tileImage.isNightPending() && mode == 4) || (tileImage.isSatellitePending() && mode == 5);
    }
}
