/*
 * Resizes and optionally crops decoded tile bitmaps for the current display scale. Subclasses say
 * whether tiles are sized to a 256-pixel grid and react to tiles that took a new bitmap. scale is
 * read and written under the object's lock.
 */
package app.map.loader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nhn.android.maps.maplib.NGPoint;

import app.maps.engine.MathUtils;

public abstract class TileScaler {

    public float scale = 1.0f;
    public final RectF destRect = new RectF();

    public Bitmap scaleBitmap(Bitmap bitmap, NGPoint offsetPoint, Bitmap.Config fallbackConfig) {
        if (bitmap != null) {
            float screenScale = this.getScale();
            if (usesTileGrid()) {
                // Grid mode divides by width over 256. For example, a 512-pixel tile at scale 1
                // gets factor 0.5 and comes out 256 pixels wide.
                screenScale /= (float) bitmap.getWidth() * 1.0f / 256.0f;
            }
            // With a factor within 0.0001 of 1 and no offset, the input is returned as is; callers
            // compare by identity to tell whether a new bitmap was made.
            if (!MathUtils.nearlyEqual(screenScale, 1.0f) || (offsetPoint != null && offsetPoint.m > -1 && offsetPoint.n > -1)) {
                // Sizes are truncated, so factor 1.5 on a 255-pixel tile gives 382.
                int scaledWidth = (int) (screenScale * (float) bitmap.getWidth());
                int scaledHeight = (int) (screenScale * (float) bitmap.getHeight());
                Bitmap.Config cfg = bitmap.getConfig();
                if (cfg == null) {
                    cfg = fallbackConfig;
                }
                Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, cfg);
                Canvas targetCanvas = new Canvas(scaledBitmap);
                Rect srcRect = null;
                // The crop is a quarter of the source: half its width and height, starting m from
                // the left and n above the vertical middle. For a 256 tile with offset (64, 32),
                // the source spans x 64 to 192 and y 96 to 224. It is stretched over the whole
                // output, so that region is enlarged twice in each direction.
                if (offsetPoint != null && offsetPoint.m > -1 && offsetPoint.n > -1) {
                    srcRect = new Rect();
                    srcRect.top = bitmap.getHeight() / 2 - offsetPoint.n;
                    srcRect.bottom = srcRect.top + bitmap.getHeight() / 2;
                    srcRect.left = offsetPoint.m;
                    srcRect.right = srcRect.left + bitmap.getWidth() / 2;
                }
                // destRect is one field reused by every call.
                this.destRect.set(0.0f, 0.0f, (float) scaledWidth, (float) scaledHeight);
                Paint paint = new Paint();
                // Filtering smooths the resampled pixels instead of picking the nearest ones.
                paint.setFilterBitmap(true);
                targetCanvas.drawBitmap(bitmap, srcRect, this.destRect, paint);
                return scaledBitmap;
            }
        }
        return bitmap;
    }

    public abstract void updateTile(TileImage tile);

    public abstract boolean usesTileGrid();

    public synchronized float getScale() {
        return scale;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }
}
