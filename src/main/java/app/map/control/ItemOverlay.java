/*
 * Draws a list of map markers on an NMapView and turns taps and touches into per-item focused,
 * pressed and selected states. A subclass supplies items through getItemCount and getItem.
 * reloadItems copies them into items, sizes itemStates to match and resets every index, so it must
 * run before any drawing or hit testing. Each item's flags sit in itemStates and are moved by
 * setItemFlag, which the focus, press and selection setters share. Hit tests and drawing both
 * project anchors into the same scratch point and rectangles, so calls must not overlap.
 */
package app.map.control;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import app.util.AnimationGuard;
import app.maps.engine.GeoConverter;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ItemOverlay extends Overlay {
    /**
     * Used when an item has no drawable of its own; getItemDrawable throws when both are missing.
     */
    public final Drawable defaultDrawable;
    public boolean alwaysShowLabels;
    /**
     * Geographic extent written by reloadItems in E6 latitude and longitude units, not pixels.
     */
    public final Rect itemBounds = new Rect();
    /**
     * Index of a selected item that onDraw skips so onDrawFront can paint it; -1 when there is
     * none.
     */
    public int deferredIndex = -1;
    /**
     * Shared result of ensureMinTouchRect, overwritten by every call, so it must be read before
     * the next hit test.
     */
    public final Rect scratchRect = new Rect();
    /**
     * View size set by onSizeChanged. Drawing and hit tests refill it from the map view while it
     * is empty, and use it to skip anchors that fall off screen.
     */
    public final RectF viewBounds = new RectF();
    /**
     * Scratch pixel position of the current item's anchor, rewritten by each projection;
     * computeOffsetBounds may also shift it.
     */
    public final Point projectedPoint = new Point();
    /**
     * Touch point relative to the current item's anchor, which is the same coordinate space as
     * drawable bounds.
     */
    public final Point touchOffset = new Point();
    public final Rect clipRect = new Rect();
    /**
     * Snapshot filled by reloadItems and null until then, so getItemAt and the hit tests need
     * reloadItems first.
     */
    public ArrayList<OverlayItem> items = null;
    /**
     * When false, selected items are not hit-tested and onDrawFront does not paint the deferred
     * item.
     */
    public boolean focusEnabled = true;
    /**
     * Index last chosen by findItemAt, or -1 on a miss.
     */
    public int hitIndex = -1;
    /**
     * Per-item flag bits: 1 focused, 2 pressed, 4 selected. Its length is the item count at the
     * last reloadItems.
     */
    public int[] itemStates;
    /**
     * Item passed to the last setSelection. drawItem adds focus decoration for it, and the
     * listener fires when it changes.
     */
    public OverlayItem focusedItem = null;
    public OnSelectionChangeListener selectionListener;
    public int selectedIndex = -1;
    /**
     * Bit 2 is set while a touch gesture that began on an item is in progress; bit 1 does the same
     * for center events.
     */
    public int touchState;
    /**
     * focusedIndex and pressedIndex use -1 for no item. They hold 0 until reloadItems resets them.
     */
    public int focusedIndex;
    public int pressedIndex;

    public interface OnSelectionChangeListener {
        void onSelectionChanged(ItemOverlay overlay, OverlayItem item);
    }

    public ItemOverlay(Drawable drawable) {
        this.defaultDrawable = drawable;
    }

    /**
     * Among the items that collectHits reports, returns the one whose touch rectangle center lies
     * closest to the touch point, comparing squared pixel distances, or -1 when there is none. The
     * result is also stored in hitIndex. For example, a touch 3 right and 4 below a marker whose
     * rectangle is centered on its anchor gives a distance of 25. Ties keep the earlier hit, and
     * hits arrive in descending index order, so the higher index wins.
     */
    public final int findItemAt(int x, int y, NMapView mapView) {
        ArrayList<Integer> hitIndices = this.collectHits(x, y, mapView);
        Point offset = this.touchOffset;
        int bestIndex = -1;
        int bestDistance = Integer.MAX_VALUE;
        MapProjection mapProjection = mapView.getMapProjection();
        Iterator<Integer> iterator = hitIndices.iterator();

        while (true) {
            if (!iterator.hasNext()) {
                this.hitIndex = bestIndex;
                return bestIndex;
            }

            int index = iterator.next();
            OverlayItem overlayItem = this.items.get(index);
            // The projection and offset are recomputed because collectHits left projectedPoint and
            // touchOffset at the last item it tested.
            mapProjection.toPixel(overlayItem.getMapPoint(), this.projectedPoint);
            offset.x = x - this.projectedPoint.x;
            offset.y = y - this.projectedPoint.y;
            if (mapView.isAutoRotate()) {
                mapView.rotateTowards(offset);
            }

            Drawable drawable = this.getItemDrawable(overlayItem, index);
            if (drawable == null) {
                continue;
            }

            Rect rect = this.ensureMinTouchRect(drawable.getBounds());
            int dx = rect.centerX() - offset.x;
            int dy = rect.centerY() - offset.y;
            int distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestIndex = index;
                bestDistance = distance;
            }
        }
    }

    /**
     * Moves flag 1 from the previously focused item to index; passing -1 clears focus.
     */
    public final void setFocusedIndex(int index) {
        this.focusedIndex = this.setItemFlag(this.focusedIndex, index, 1);
    }

    /**
     * Draws the item's focusedDrawable through drawShadowItem. It is skipped when visibility or
     * defaultVisibility is not VISIBLE, when the anchor projects outside the view, or when there
     * is no focused drawable.
     */
    public final void drawShadowAt(Canvas canvas, NMapView mapView, boolean shadow, int index) {
        OverlayItem overlayItem = this.getItemAt(index);
        if (overlayItem.getVisibility() != View.VISIBLE) {
            return;
        }

        int defaultVisibility = overlayItem.getDefaultVisibility();
        if (defaultVisibility != View.VISIBLE) {
            return;
        }

        mapView.getMapProjection().toPixel(overlayItem.getMapPoint(), this.projectedPoint);
        if (this.viewBounds.isEmpty()) {
            this.onSizeChanged(mapView.getWidth(), mapView.getHeight());
        }

        if (!this.viewBounds.contains(this.projectedPoint.x, this.projectedPoint.y)) {
            return;
        }

        Drawable drawable = overlayItem.getFocusedDrawable();
        if (drawable == null) {
            return;
        }

        this.drawShadowItem(canvas, mapView, shadow, drawable, overlayItem);
    }

    /**
     * Selects the item at index, or clears the selection for -1. It returns setSelection's result,
     * which is true.
     */
    public final boolean selectIndex(int index) {
        OverlayItem overlayItem = index == -1 ? null : this.getItemAt(index);
        return this.setSelection(index, overlayItem);
    }

    public abstract OverlayItem getItem(int index);

    /**
     * When auto-rotate is on, pre-rotates the canvas by the negated map angle around the anchor.
     * Every exit after canvas.save restores the canvas, so save and restore stay paired.
     */
    public void drawItem(Canvas canvas, NMapView mapView, boolean shadow, Drawable drawable, OverlayItem overlayItem) {
        if (mapView.isAutoRotate()) {
            canvas.save();
            Matrix matrix = canvas.getMatrix();
            float rotateAngle = -mapView.getRoateAngle();
            matrix.preRotate(rotateAngle, this.projectedPoint.x, this.projectedPoint.y);
            canvas.setMatrix(matrix);
        }

        if (this.viewBounds.isEmpty()) {
            this.onSizeChanged(mapView.getWidth(), mapView.getHeight());
        }

        // The drawable bounds, shifted to the anchor, decide drawing: the marker is painted only
        // if they overlap the view.
        Rect rect = overlayItem.computeClippedBounds(drawable.getBounds(), this.projectedPoint);
        if (!AnimationGuard.isValid(rect)) {
            if (mapView.isAutoRotate()) {
                canvas.restore();
            }
            return;
        }

        if (this.viewBounds.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
            // The focus hook runs before the marker, so whatever it paints lies beneath the
            // marker.
            if (this.focusEnabled && this.focusedItem == overlayItem) {
                this.drawFocusedItem(canvas, mapView, mapView.getDrawingTime(), this.projectedPoint.x, this.projectedPoint.y);
            }

            Overlay.drawMarker(canvas, drawable, this.projectedPoint.x, this.projectedPoint.y, shadow);
        }

        if (mapView.isAutoRotate()) {
            canvas.restore();
        }
    }

    public Rect getItemBounds() {
        return this.itemBounds;
    }

    public OverlayItem getFocusedItem() {
        return this.focusedItem;
    }

    public int resolveIndex(int index) {
        return index;
    }

    public final OverlayItem getItemAt(int index) {
        return this.items.get(index);
    }

    /**
     * Bounds of the drawable shown for the item, preferring the item's own drawable over
     * defaultDrawable.
     */
    public Rect getMarkerBounds(OverlayItem overlayItem) {
        Drawable drawable = overlayItem.getDrawable();
        if (drawable == null) {
            drawable = this.defaultDrawable;
        }

        if (drawable == null) {
            drawable = overlayItem.getDrawableForState(0);
        }

        return drawable.getBounds();
    }

    /**
     * Item carrying flag 1, or null when focusedIndex is -1.
     */
    public final OverlayItem getFocusedIndexItem() {
        int index = this.focusedIndex;
        return index > -1 ? this.items.get(index) : null;
    }

    /**
     * x and y are relative to the anchor, as drawable bounds are. Markers smaller than 10 by 10
     * are enlarged first.
     */
    public boolean isHit(OverlayItem overlayItem, Drawable drawable, int x, int y) {
        Rect rect = this.ensureMinTouchRect(drawable.getBounds());
        return rect.contains(x, y);
    }

    public abstract int getItemCount();

    public void drawFocusedItem(Canvas canvas, NMapView mapView, long drawingTime, int x, int y) {
    }

    public boolean isAlwaysShowLabels() {
        return this.alwaysShowLabels;
    }

    public boolean onItemClicked(int index) {
        return false;
    }

    /**
     * Rebuilds items from getItem, recomputes itemBounds, allocates a zeroed itemStates and resets
     * the focus, press, selection and touch state. focusedItem and the listener are kept.
     */
    public final void reloadItems() {
        int count = this.getItemCount();
        // The minimum starts at maxGeo and the maximum at minGeo, so each counted item pulls them
        // toward its own coordinates. With no counted item, the bounds keep these starting values.
        int minLatE6 = GeoConverter.maxGeo.getLatitudeE6();
        int maxLatE6 = GeoConverter.minGeo.getLatitudeE6();
        int minLonE6 = GeoConverter.maxGeo.getLongitudeE6();
        int maxLonE6 = GeoConverter.minGeo.getLongitudeE6();
        ArrayList<OverlayItem> arrayList = new ArrayList<>(count);

        for (int i = 0; i < count; ++i) {
            OverlayItem overlayItem = this.getItem(i);
            arrayList.add(overlayItem);
            // GONE: the item has no position
            if (overlayItem.getVisibility() == View.GONE) {
                continue;
            }

            NGeoPoint geoPoint = overlayItem.getGeoPoint();
            minLatE6 = Math.min(minLatE6, geoPoint.getLatitudeE6());
            maxLatE6 = Math.max(maxLatE6, geoPoint.getLatitudeE6());
            minLonE6 = Math.min(minLonE6, geoPoint.getLongitudeE6());
            maxLonE6 = Math.max(maxLonE6, geoPoint.getLongitudeE6());
        }

        // left = min longitude, top = max latitude, right = max longitude, bottom = min latitude. For
        // example, items at latitudes 10 and 20 and longitudes 5 and 7 give (5, 20, 7, 10).
        this.itemBounds.set(minLonE6, maxLatE6, maxLonE6, minLatE6);
        this.items = arrayList;
        this.itemStates = new int[count];
        this.focusedIndex = -1;
        this.pressedIndex = -1;
        this.selectedIndex = -1;
        this.touchState = 0;
    }

    /**
     * Searches by identity. An item not in items leaves the selection unchanged, while null clears
     * it.
     */
    public void selectItem(OverlayItem overlayItem) {
        if (overlayItem == null) {
            this.setSelection(-1, null);
            return;
        }

        int index = 0;
        for (OverlayItem item : this.items) {
            if (item == overlayItem) {
                this.setSelection(index, item);
                return;
            }

            ++index;
        }
    }

    /**
     * Moves flag 4 to index but passes null as the item, so focusedItem becomes null and the
     * listener is told of null.
     */
    public void deselectIndex(int index) {
        this.setSelection(index, null);
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Indexes itemStates up to getItemCount, so reloadItems must follow any change in the count.
     */
    @Override
    public void onDraw(Canvas canvas, NMapView mapView, boolean shadow) {
        int index;
        if (!AnimationGuard.isValid(this.itemStates)) {
            return;
        }

        int count = this.getItemCount();
        this.deferredIndex = -1;
        if (count < 1) {
            return;
        }

        // At most the first ten items get drawShadowAt. They are painted before the markers and so
        // lie beneath them.
        if (this.alwaysShowLabels) {
            index = Math.min(10, count);
            for (int i = 0; i < index; ++i) {
                this.resolveIndex(i);
                this.drawShadowAt(canvas, mapView, shadow, i);
            }
        }

        // Runs from the last index to the first, so lower indices paint over higher ones. Selected
        // items are skipped and remembered; with several selected, the lowest index is the one
        // kept.
        for (index = count - 1; index >= 0; --index) {
            this.resolveIndex(index);
            if ((this.itemStates[index] & 4) == 0) {
                this.drawItemAt(canvas, mapView, shadow, index);
                continue;
            }

            this.deferredIndex = index;
        }
    }

    /**
     * Paints the item that onDraw deferred. When this runs after onDraw, that item covers all the
     * others.
     */
    @Override
    public void onDrawFront(Canvas canvas, NMapView mapView, boolean shadow) {
        if (this.focusEnabled) {
            if (this.deferredIndex >= 0) {
                this.drawItemAt(canvas, mapView, shadow, this.deferredIndex);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.viewBounds.set(0.0f, 0.0f, width, height);
    }

    /**
     * A tap away from every item selects -1, which clears the selection and returns false. A hit
     * also marks the item pressed and returns onItemClicked's result.
     */
    @Override
    public boolean onTap(int x, int y, NMapView mapView) {
        int index = this.findItemAt(x, y, mapView);
        boolean selected = this.selectIndex(index);
        if (!selected) {
            return false;
        }

        this.setPressedIndex(index);
        if (index != -1) {
            return this.onItemClicked(index);
        }

        return false;
    }

    /**
     * Touch events are tested at the finger position, track bit 2 and leave no item marked
     * pressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent, NMapView mapView) {
        return this.handleTouch(false, 2, motionEvent, mapView, (int) motionEvent.getX(), (int) motionEvent.getY());
    }

    /**
     * Center events are tested at the view's center, track bit 1 and mark the item under it
     * pressed.
     */
    @Override
    public boolean onCenterEvent(MotionEvent motionEvent, NMapView mapView) {
        return this.handleTouch(true, 1, motionEvent, mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    /**
     * Clears flag on oldIndex, sets it on newIndex and returns newIndex; -1 stands for no item on
     * either side. For example, old 2, new 5 and flag 4 clear bit 4 of itemStates[2] and set it on
     * itemStates[5]. Equal indices change nothing.
     */
    public final int setItemFlag(int oldIndex, int newIndex, int flag) {
        if (oldIndex != newIndex) {
            if (!AnimationGuard.isValid(this.itemStates)) {
                return newIndex;
            }

            if (oldIndex != -1) {
                this.itemStates[oldIndex] = this.itemStates[oldIndex] & (~flag);
            }
            if (newIndex != -1) {
                this.itemStates[newIndex] = flag | this.itemStates[newIndex];
            }
        }

        return newIndex;
    }

    /**
     * Widens a rectangle narrower or shorter than 10 pixels to at least 10 around its center,
     * writing into scratchRect. For example, (0, 0, 4, 20) has center (2, 10) and becomes (-3, 0,
     * 7, 20). Larger rectangles are returned unchanged.
     */
    public final Rect ensureMinTouchRect(Rect rect) {
        int width = rect.width();
        int height = rect.height();
        if (width < 10 || height < 10) {
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            width = Math.max(10, width);
            int x = centerX - (width / 2);
            height = Math.max(10, height);
            int y = centerY - (height / 2);
            this.scratchRect.set(x, y, width + x, height + y);
            return this.scratchRect;
        }

        return rect;
    }

    /**
     * Applies the item's flag value as a state set to its own drawable, or else to
     * defaultDrawable. The shared default therefore keeps the state of the last item requested.
     */
    public final Drawable getItemDrawable(OverlayItem overlayItem, int index) {
        Drawable drawable;
        if (!AnimationGuard.isValid(this.itemStates)) {
            return null;
        }
        int state = this.itemStates[index];
        drawable = overlayItem.getDrawableForState(state);
        if (drawable == null) {
            drawable = this.defaultDrawable;
            if (drawable == null) {
                throw new IllegalStateException("You should provide a Drawable for NMapOverlayItem.");
            }

            OverlayItem.applyStateSet(drawable, state);
        }

        return drawable;
    }

    /**
     * Returns the indices, highest first, of visible items whose anchor is on screen and whose
     * touch rectangle contains the point. The list is empty when AnimationGuard rejects
     * itemStates.
     */
    public final ArrayList<Integer> collectHits(int x, int y, NMapView mapView) {
        ArrayList<OverlayItem> items = this.items;
        int size = items.size();
        ArrayList<Integer> hits = new ArrayList<>(size);
        Point touchOffset = this.touchOffset;
        if (!AnimationGuard.isValid(this.itemStates)) {
            return hits;
        }

        MapProjection mapProjection = mapView.getMapProjection();
        if (this.viewBounds.isEmpty()) {
            this.onSizeChanged(mapView.getWidth(), mapView.getHeight());
        }

        for (int index = size - 1; index >= 0; --index) {
            int state = this.itemStates[index];
            // With focus disabled, selected items cannot be hit.
            if (!this.focusEnabled && (state & 4) != 0) {
                continue;
            }

            OverlayItem overlayItem = items.get(index);
            if (overlayItem.getVisibility() != View.VISIBLE) {
                continue;
            }

            mapProjection.toPixel(overlayItem.getMapPoint(), this.projectedPoint);
            if (!this.viewBounds.contains(this.projectedPoint.x, this.projectedPoint.y)) {
                continue;
            }

            touchOffset.x = x - this.projectedPoint.x;
            touchOffset.y = y - this.projectedPoint.y;
            if (mapView.isAutoRotate()) {
                mapView.rotateTowards(touchOffset);
            }

            Drawable itemDrawable = this.getItemDrawable(overlayItem, index);
            if (this.isHit(overlayItem, itemDrawable, touchOffset.x, touchOffset.y)) {
                hits.add(index);
            }
        }

        return hits;
    }

    public final void setPressedIndex(int index) {
        this.pressedIndex = this.setItemFlag(this.pressedIndex, index, 2);
    }

    /**
     * Skips invisible items. For anchors outside the view, it only refreshes the item's
     * clippedBounds from clipRect at the anchor and does not draw.
     */
    public final void drawItemAt(Canvas canvas, NMapView mapView, boolean shadow, int index) {
        OverlayItem overlayItem = this.getItemAt(index);
        if (overlayItem.getVisibility() != View.VISIBLE) {
            return;
        }

        mapView.getMapProjection().toPixel(overlayItem.getMapPoint(), this.projectedPoint);
        if (this.viewBounds.isEmpty()) {
            this.onSizeChanged(mapView.getWidth(), mapView.getHeight());
        }

        if (!this.viewBounds.contains(this.projectedPoint.x, this.projectedPoint.y)) {
            overlayItem.computeClippedBounds(this.clipRect, this.projectedPoint);
            return;
        }

        this.drawItem(canvas, mapView, shadow, this.getItemDrawable(overlayItem, index), overlayItem);
    }

    /**
     * Uses the same rotation and save-restore pairing as drawItem. computeOffsetBounds also moves
     * projectedPoint by the item's pixelOffset, so the marker is drawn at the shifted position.
     */
    public final void drawShadowItem(Canvas canvas, NMapView mapView, boolean shadow, Drawable drawable, OverlayItem overlayItem) {
        if (mapView.isAutoRotate()) {
            canvas.save();
            Matrix matrix = canvas.getMatrix();
            float rotateAngle = -mapView.getRoateAngle();
            matrix.preRotate(rotateAngle, this.projectedPoint.x, this.projectedPoint.y);
            canvas.setMatrix(matrix);
        }

        if (this.viewBounds.isEmpty()) {
            this.onSizeChanged(mapView.getWidth(), mapView.getHeight());
        }

        Rect rect = overlayItem.computeOffsetBounds(drawable.getBounds(), this.projectedPoint);
        if (!AnimationGuard.isValid(rect)) {
            if (mapView.isAutoRotate()) {
                canvas.restore();
            }
            return;
        }

        if (this.viewBounds.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
            Overlay.drawMarker(canvas, drawable, this.projectedPoint.x, this.projectedPoint.y, shadow);
        }

        if (mapView.isAutoRotate()) {
            canvas.restore();
        }
    }

    /**
     * Whether to notify is decided before focusedItem changes: the listener fires only when the
     * new item differs from the current one and a listener is set. It returns true.
     */
    public final boolean setSelection(int index, OverlayItem overlayItem) {
        boolean notify = this.focusedItem != overlayItem && this.selectionListener != null;
        this.selectedIndex = this.setItemFlag(this.selectedIndex, index, 4);
        this.focusedItem = overlayItem;
        if (notify) {
            this.selectionListener.onSelectionChanged(this, overlayItem);
        }

        return true;
    }

    /**
     * On ACTION_DOWN, touchFlag is set in touchState if the point hits an item and cleared
     * otherwise. Later events act only while the flag is set, and the return value reports whether
     * they did.
     */
    public final boolean handleTouch(boolean trackPress, int touchFlag, MotionEvent motionEvent, NMapView mapView, int x, int y) {
        int action = motionEvent.getAction();
        boolean isDown = action == MotionEvent.ACTION_DOWN;
        boolean isDownOrMove = isDown || action == MotionEvent.ACTION_MOVE;
        int index = this.findItemAt(x, y, mapView);
        int hit = index != -1 ? 1 : 0;
        // Pressed marking follows the point for center events and is cleared for touch events.
        this.setPressedIndex(trackPress ? index : -1);
        if (isDown) {
            this.touchState = hit != 0 ? (this.touchState | touchFlag) : (this.touchState & ~touchFlag);
        }

        boolean active = (this.touchState & touchFlag) != 0;
        if (active) {
            if (isDownOrMove) {
                this.setFocusedIndex(index);
                // When moving the finger pans the map and the finger has left every item, focus is
                // dropped, the gesture is released and false is returned.
                if (mapView.getPanWithTouchMoveEvent() && hit == 0 && action == MotionEvent.ACTION_MOVE) {
                    this.setFocusedIndex(-1);
                    this.touchState &= ~touchFlag;
                    return false;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Lifting clears focus, clicks the item under the point if there is one, and ends
                // the gesture.
                this.setFocusedIndex(-1);
                if (hit != 0) {
                    this.onItemClicked(index);
                }

                this.touchState = ~touchFlag & this.touchState;
            }
        }

        return active;
    }
}
