/*
 * Gives map overlays hit-testing, press tracking and tap delivery for items drawn as drawables.
 * Touch and center-point gestures go through handleTouch, which finds the hit item (unrotating
 * coordinates around pivot when the map auto-rotates). It keeps per-item bit flags in itemStates
 * (1 for selected, 2 for touched) and latches a press per source in pressedFlags until the gesture
 * ends in a tap or a cancel. dispatchDraw wraps the subclass's drawOverlay in save and restore,
 * and reports needsRedraw, which applyTransform sets while the zoom-back animation started by
 * startZoomBack is running. moveMapToItem recenters the map so the item's bounds fit inside the
 * visible area.
 */
package app.overlay.poi;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import app.map.control.Overlay;
import app.map.control.OverlayItem;
import app.map.control.TouchCompat;
import app.maps.engine.FloatAnimator;
import app.util.AnimationGuard;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;

public abstract class TouchOverlay extends Overlay
{
	/**
	 * Static, so it switches the zoom animation for every instance at once.
	 */
	public static boolean animationEnabled = true;

	public interface OnTapListener
	{
		void onOverlayTapped(TouchOverlay overlay, Overlay parent, OverlayItem item);
	}
	
    public OverlayItem item;
    
    public Overlay overlay;
    
    public OnTapListener tapListener;
    
    /**
     * Index of the item that currently carries flag 1, or -1 when no item does.
     */
    public int lastSelectIndex;
    
    /**
     * Index of the item that currently carries flag 2, or -1 when no item does.
     */
    public int lastTouchIndex;
    
    /**
     * Stays null until setItemCount is given a positive count; until then the select and touch
     * updates do nothing and findItemAt falls back to hitArea.
     */
    public int[] itemStates;
    
    /**
     * Holds one latch bit per event source: 1 for center events and 2 for touch events.
     */
    public int pressedFlags;
    
    public Rect area;
    
    public FloatAnimator zoomAnimation;
    
    public boolean centerOnPoint = false;
    
    public boolean needsRedraw;

	public final Point pivot = new Point();
    
    public final Rect scratchRect = new Rect();
    
    /**
     * Fallback hit region that is treated as item index 0 when no item drawable contains the
     * point.
     */
    public final RectF hitArea = new RectF();
    
    /**
     * Shared buffer: unrotatePoint returns this same object, so callers must copy x and y before
     * the next call overwrites it.
     */
    public final Point scratchPoint = new Point();
    
    public abstract int getPadding();
    
    public abstract boolean isHorizontallyLocked();
    
    public abstract Rect getItemBounds(NMapView mapView);
    
    public abstract void drawOverlay(Canvas canvas, NMapView mapView, boolean shadow, long when);
    
    public abstract PointF getScalePivot();
    
    public abstract Drawable getItemDrawable(int index, int state);
    
    public TouchOverlay(Overlay overlay, OverlayItem item, Rect area)
    {
        this.item = item;
        this.area = area;
        
        this.pressedFlags = 0;
        this.lastTouchIndex = -1;
        this.lastSelectIndex = -1;
        this.tapListener = null;
        this.overlay = overlay;

	    this.zoomAnimation = new FloatAnimator(new LinearInterpolator(), 200L);
    }
    
    public void setCenterOnPoint(boolean centerOnPoint) {
    	this.centerOnPoint = centerOnPoint;
    }
    
    public boolean hitsArea(int x, int y)
    {
        return hitArea.contains(x, y);
    }
    
    /**
     * The index is not used; a tap always reports this overlay's single item and parent overlay,
     * and always counts as handled.
     */
    public boolean onItemTap(int index)
    {
        if (tapListener != null) {
            tapListener.onOverlayTapped(this, overlay, item);
        }
        
        return true;
    }
    
    public int getItemCount()
    {
        return itemStates == null ? 0 : itemStates.length;
    }
    
    /**
     * A count of zero or less leaves any existing array in place; a positive count replaces it,
     * which clears all flags.
     */
    public void setItemCount(int count)
    {
        if (count > 0) {
            itemStates = new int[count];
        }
    }
    
    public int getItemState(int index)
    {
        return itemStates[index];
    }
    
    public void setTapListener(OnTapListener listener)
    {
        tapListener = listener;
    }
    
    /**
     * Rotation is applied whenever the map auto-rotates. The zoom scale is applied only for
     * canvases that are not hardware accelerated.
     */
    public void applyTransform(Canvas canvas, NMapView mapView, long when)
    {
		if (mapView.isAutoRotate()) {
			final Matrix matrix = canvas.getMatrix();
			matrix.preRotate(-mapView.getRoateAngle(), pivot.x, pivot.y);
			canvas.setMatrix(matrix);
		}

	    if (animationEnabled && TouchCompat.getInstance().isHardwareAccelerated(canvas)) {
		    return;
	    }
	    
	    if (animationEnabled){
		    if (!AnimationGuard.canAnimate(zoomAnimation)) {
			    return;
		    }
		    
		    // The first time the animation is seen finished, it is stopped and one more redraw is
		    // requested so the final frame is drawn unscaled. Later calls return without
		    // requesting a redraw.
		    if (zoomAnimation.isFinished(when)) {
				if (zoomAnimation.isStopped()) {
					return;
				}
				zoomAnimation.stop();
			} else {
				final PointF pivot = this.getScalePivot();
				// With the range set in startZoomBack, this scale runs from 0.5 up to 1.0 about
				// the subclass's pivot.
				final float scale = zoomAnimation.getValue(when);

				final Matrix matrix = canvas.getMatrix();
				matrix.preScale(scale, scale, pivot.x, pivot.y);
				canvas.setMatrix(matrix);
			}
		
			needsRedraw = true;
	    }
    }
    
    @Override
    public boolean dispatchDraw(Canvas canvas, NMapView mapView, boolean shadow, long when)
    {
        // Cleared before drawing so that only this frame's applyTransform can ask for another
        // frame. Shadow passes draw nothing.
        needsRedraw = false;
        if (!shadow) {
            canvas.save();
            drawOverlay(canvas, mapView, shadow, when);
            canvas.restore();
        }
        
        return needsRedraw;
    }
    
    @Override
    public boolean onTap(int x, int y, NMapView mapView)
    {
        // 座標をautoroate対応（デバイス回転に合わせて値を手動で変更）
        if (mapView.isAutoRotate()) {
            Point point = unrotatePoint(x, y, mapView);
            x = point.x;
            y = point.y;
        }
        
        // Taps are tested against hitArea only, not the item drawables, and always report index 0.
        if (hitsArea(x, y)) {
            return onItemTap(0);
        }
        
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event, NMapView mapView)
	{
		// The touch source uses bit 2 of pressedFlags, separate from the center source's bit 1.
		return handleTouch(false, 2, event, mapView, (int) event.getX(), (int) event.getY());
	}
    
    @Override
    public boolean onCenterEvent(MotionEvent event, NMapView mapView)
	{
		// Uses the map's center as the event point, and passes trackTouch as true so the
		// touched-item flag follows whatever item sits under the center.
		return handleTouch(true, 1, event, mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
	}
    
    /**
     * Moves one flag bit from the old item to the new one and invalidates only when the index
     * actually changes. For example, going from old 2 to new 0 with flag 1 clears bit 1 of
     * itemStates[2] and sets it on itemStates[0]. The caller stores the returned index.
     */
    public final int updateItemFlag(int oldIndex, int newIndex, int flag, NMapView mapView)
    {
        if (oldIndex != newIndex) {
            if (oldIndex != -1) {
                itemStates[oldIndex] &= ~flag;
            }
            if (newIndex != -1) {
                itemStates[newIndex] |= flag;
            }
            
            mapView.postInvalidate();
        }
        
        return newIndex;
    }
    
    public final Point unrotatePoint(int x , int y, NMapView mapView)
    {
        // Translates the point to be relative to pivot, rotates it with the map, then translates
        // it back.
        if (mapView.isAutoRotate()) {
            scratchPoint.x = x - pivot.x;
            scratchPoint.y = y - pivot.y;
            mapView.rotateTowards(scratchPoint);
            x = pivot.x + scratchPoint.x;
            y = pivot.y + scratchPoint.y;
        }
        
        scratchPoint.x = x;
        scratchPoint.y = y;
        
        return scratchPoint;
    }
    
    /**
     * 指定されたRectの下部中央座標をmapViewで変換し、その座標を基準にRectの位置を補正する。
     * @param rect 補正対象となるRect
     */
    public final Rect anchorRectToPoint(NMapView mapView, Rect rect)
    {
        // 対象は矩形の下部中央座標
        scratchPoint.x = rect.centerX();
        scratchPoint.y = rect.bottom;
        
        // 座標を変換
        mapView.applyRotationOffset(scratchPoint);
        
        // 変換した座標を基準にrectの位置補正
        int width = rect.width();
        int height = rect.height();
        // For example, rect (0,0,100,50) has its bottom center at (50,50). If that point maps to
        // (80,120), the rect becomes (30,70,130,120).
        int x = (rect.left = scratchPoint.x - width / 2);
        int y = (rect.top = scratchPoint.y - height);
        rect.right = x + width;
        rect.bottom = y + height;
        
        return rect;
    }
    
    public final void updateSelectIndex(int index, NMapView mapView)
    {
        if (itemStates != null) {
            lastSelectIndex = updateItemFlag(lastSelectIndex, index, 1, mapView);
        }
    }
    
    public final void updateTouchIndex(int index, NMapView mapView)
    {
        if (itemStates != null) {
            lastTouchIndex = updateItemFlag(lastTouchIndex, index, 2, mapView);
        }
    }
    
    public final void startZoomBack(NMapView mapView)
    {
	    if (animationEnabled){
		    if (!AnimationGuard.canAnimate(zoomAnimation)) {
			    return;
		    }
		    
		    zoomAnimation.setRange(0.5f, 1.0f);
		    // Restarts the scale from 0.5 and invalidates so that applyTransform begins scaling on
		    // the next draw.
		    zoomAnimation.start(true);
		    mapView.postInvalidate();
	    }
    }

	public final boolean handleTouch(boolean trackTouch, int flag, MotionEvent event, NMapView mapView, int x, int y)
	{
		final int action = event.getAction();
		boolean start = action == MotionEvent.ACTION_DOWN;
		boolean pressed = start || action == MotionEvent.ACTION_MOVE;
		// The hit index is taken before the multi-touch check, so touchIndex still follows the hit
		// item even when several pointers are down.
		int newIndex = findItemAt(x, y, mapView);
		boolean inArea = newIndex != -1;

		int touchIndex = trackTouch ? newIndex : -1;
		// With two or more pointers, nothing is selected and the point counts as outside, so a
		// pinch never ends in a tap.
		if (TouchCompat.getInstance().getPointerCount(event) > 1) {
			updateSelectIndex(-1, mapView);
			newIndex = -1;
			inArea = false;
		}
		updateTouchIndex(touchIndex, mapView);

		if (start) {
			// The latch for this source is decided only on DOWN. Later events in the gesture are
			// consumed only while the bit stays set, and are otherwise left to other overlays.
			pressedFlags = inArea ? (pressedFlags | flag) : (pressedFlags & ~flag);
		}

		final boolean wasPressed = (pressedFlags & flag) != 0;

		if (wasPressed) {
			if (pressed) {

				// タッチ座標が範囲内ならタッチイベントをoverlayが処理さすために四角を選択する
				updateSelectIndex(newIndex, mapView);

				// タッチ座標が範囲外に移動したら、他のオーバーレイに移動（地図のスクロール）を処理させる。
				if (mapView.getPanWithTouchMoveEvent() && !inArea && action == MotionEvent.ACTION_MOVE) {
					updateSelectIndex(-1, mapView);
					pressedFlags &= ~flag;
					return false;
				}

			} else if (action == MotionEvent.ACTION_UP) {
				// タップが失敗した時の処理は現状なし
				updateSelectIndex(-1, mapView);
				// A release counts as a tap only if it lands on an item. For example, DOWN on item
				// 1 followed by UP on item 1 calls onItemTap(1), while UP outside just clears the
				// selection.
				if (inArea) {
					onItemTap(newIndex);
				}
				pressedFlags &= ~flag;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture clears the highlight and the latch without a tap.
				updateSelectIndex(-1, mapView);
				pressedFlags &= ~flag;
			}

			return true;
		} else {
			return false;
		}
    }
    
    public void moveMapToItem(NMapView mapView, boolean animation)
    {
		NGeoPoint point;
		// centerOnPoint puts the item's geo point straight at the map center; otherwise the map
		// shifts only as far as needed to fit the item's bounds.
		if (centerOnPoint) {
			point = item.getGeoPoint();
    		if (!animation) {
    			mapView.getMapController().setCenterGeo(point);
    		} else {
    			mapView.getMapController().moveCenter(point, true);
    		}
    	} else {
	        final Rect viewRect = mapView.getMapController().getVisibleBounds();
        
	        final Rect itemRect = getItemBounds(mapView);
	        
	        if (mapView.isAutoRotate()) {
	            anchorRectToPoint(mapView, itemRect);
	        }
	        
	        final int padding = getPadding();
	        final boolean lockX = isHorizontallyLocked();
	        
	        // When lockX is set, the map is always recentered horizontally on the item's center,
	        // even if the item is already fully visible.
	        if (!viewRect.contains(itemRect) || lockX) {
	        
		        int dx;
		        int dy;
		        
		        if (lockX || itemRect.width() >= viewRect.width()) {
		            dx = itemRect.centerX();
		        } else if (itemRect.left < viewRect.left) {
		            // For example, with viewRect (0,0,1000,800), an item spanning left -50 to
		            // right 50 and padding 10, dx = 500 - (50 + 10) = 440. Centering there scrolls
		            // the view so the item's left edge ends up 10 pixels inside.
		            dx = viewRect.centerX() - (viewRect.left - itemRect.left + padding);
		        } else if (itemRect.right > viewRect.right) {
		            dx = viewRect.centerX() - (viewRect.right - itemRect.right - padding);
		        } else {
		            dx = viewRect.centerX();
		        }
		        
		        if (itemRect.top < viewRect.top) {
		            dy = viewRect.top - itemRect.top + padding;
		        } else if (itemRect.bottom > viewRect.bottom) {
		            dy = viewRect.bottom - itemRect.bottom - padding;
		        } else {
		            dy = 0;
		        }
		        
		        // dy holds how far the item overflows vertically, turned here into a target center
		        // y. For example, an item top of -30 with padding 10 gives 40, so the target is
		        // 400 - 40 = 360 in an 800-high view.
		        dy = viewRect.centerY() - dy;
		        
		        if (mapView.isAutoRotate()) {
		            scratchPoint.x = dx;
		            scratchPoint.y = dy;
		            // Under auto-rotate, the target screen pixel is passed through the map's
		            // rotation before it is converted to a geo point.
		            mapView.setRotationPivot(scratchPoint);
		            dx = scratchPoint.x;
		            dy = scratchPoint.y;
		        }
		        
		        point = mapView.getMapProjection().fromPixels(dx, dy);
		        if (!animation) {
					mapView.getMapController().setCenterGeo(point);
				} else {
					mapView.getMapController().moveCenter(point, true);
				}
	        }
        }
        
        // Runs on every path, including when no recentering was needed.
        startZoomBack(mapView);
    }
    
    // -1は範囲外
    public final int findItemAt(int x, int y, NMapView mapView)
    {
        if (mapView.isAutoRotate()) {
            Point point = unrotatePoint(x, y, mapView);
            x = point.x;
            y = point.y;
        }
        
        // Items are tested in index order, so where drawables overlap the lowest index wins.
        // Drawables that are null, or have null bounds, are skipped.
        if (itemStates != null) {
            final int count = itemStates.length;
            for (int i = 0; i < count; ++i) {
                Drawable drawable = getItemDrawable(i, itemStates[i]);
                if (drawable != null) {
                    Rect rect = drawable.getBounds();
                    if (rect != null && rect.contains(x, y)) {
                        return i;
                    }
                }
            }
        }
        
        return hitsArea(x, y) ? 0 : -1;
    }
}
