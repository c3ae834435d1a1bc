/*
 * Turns touch, key, zoom and centering requests for one map view into calls on the tile model, and
 * then refreshes the tile renderer and informs the input handler. It keeps three rectangles:
 * mapBounds for the full view, visibleBounds for the part left uncovered and clipBounds for
 * clipping. When visibleBounds differs in size from mapBounds, centering and zoom use the visible
 * area's center instead of the view's. A touch follows onTouchDown, onTouchMove and then
 * finishTouch or onTouchCancel: the model is suspended and the input handler deferred while
 * dragging, then both are resumed and flushed. The gesture and zoom-animation helpers are built in
 * the constructor, while zoomController and changeListener must be set later.
 */
package app.map.control;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.map.loader.TileManager;
import app.util.AnimationGuard;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

public class MapViewController {

	/**
	 * Called by syncTileVersion when the tile version changes. While it is null, redraw-listener
	 * registration and version syncing do nothing.
	 */
	public interface ChangeListener {

		public void onChanged();
	}

	public final NMapView mapView;

	public final TileManager model;

	public final TileRenderer tileRenderer;

	public final MapProjection projection;

	public final MapInputHandler viewStateHandler;

	public ChangeListener changeListener;

	public ZoomController zoomController;

	public final MapMotionController gestureHandler;

	public final MapZoomAnimation zoomAnimation;

	/**
	 * Checked by canScroll, and by scrollBy only when its inertia flag is true.
	 */
	public boolean scrollEnabled = true;

	/**
	 * Gates canZoomIn, canZoomOut, zoomIn, zoomOut and zoomInAtCenter, which return false while it
	 * is false.
	 */
	public boolean enabled = true;

	public final NGPoint eventPoint = new NGPoint();

	/**
	 * Position of the last handled touch sample. An m of -1 means no touch is down, and
	 * hasTouchDown tests m >= 0.
	 */
	public final NGPoint touchPoint = new NGPoint(-1, -1);

	/**
	 * Scratch pair reused by scrollToPixels, so each scroll doesn't allocate a new array.
	 */
	public final int[] tmpOffset = new int[] { 0, 0 };

	public final Rect clipBounds = new Rect();

	public final Rect visibleBounds = new Rect();

	public final Rect mapBounds = new Rect();

	public final Point tmpPoint = new Point();

	/**
	 * The previous event in a drag; onTouchMove hands it to dispatchScroll together with the new
	 * one.
	 */
	public MotionEvent lastMotionEvent;

	public boolean rotateEnabled = true;

	/**
	 * Invalidates the view on each refresh, but only while a change listener is set and the model
	 * is ready.
	 */
	public AutoRefresher.Listener redrawListener = new AutoRefresher.Listener() {

		@Override
		public void onRefresh() {
			if (changeListener == null || !isMapReady()) {
				return;
			}
			mapView.invalidate();
		}
	};

	public MapViewController(NMapView mapView, final TileManager model, TileRenderer tileRenderer, final MapProjection projection, MapInputHandler viewStateHandler) {
		this.mapView = mapView;
		this.model = model;
		this.tileRenderer = tileRenderer;
		this.projection = projection;
		this.viewStateHandler = viewStateHandler;

		// Both helpers get this controller, so they share its model and projection.
		gestureHandler = new MapMotionController(mapView, model, this, projection);
		zoomAnimation = new MapZoomAnimation(mapView, model, this, projection);
	}

	public boolean isInteracting() {
		return hasTouchDown() || isGestureActive();
	}

	/**
	 * Setting both points to -1 makes hasTouchDown false until the next onTouchDown.
	 */
	public void resetTouch() {
		eventPoint.m = -1;
		eventPoint.n = -1;

		touchPoint.m = -1;
		touchPoint.n = -1;

		lastMotionEvent = null;
	}

	public boolean canZoomIn() {
		if (!enabled) {
			return false;
		}

		return model.canZoomIn();
	}

	public boolean hasTouchDown() {
		return touchPoint.m >= 0;
	}

	public boolean canZoomOut() {
		if (!enabled) {
			return false;
		}

		return model.canZoomOut();
	}

	/**
	 * zoomInCenter checks the model again and returns false at the zoom limit.
	 */
	public final boolean zoomIn() {
		if (!enabled) {
			return false;
		}

		model.canZoomIn();

		return zoomInCenter();
	}

	public void postRedraw() {
		mapView.postInvalidate();
	}

	public final boolean zoomOut() {
		if (!enabled) {
			return false;
		}

		model.canZoomOut();

		return zoomOutCenter();
	}

	public void redraw() {
		mapView.invalidate();
	}

	public boolean zoomInAtCenter() {
		if (!enabled) {
			return false;
		}

		// zoomController must be set through setZoomController before this or zoomInAt is called.
		return zoomController.zoomAtCenter(true);
	}

	public void stopAnimation() {
		if (gestureHandler != null) {
			gestureHandler.markReady();
		}
	}

	public boolean zoomInAt(int x, int y) {
		return zoomController.zoomBy(true, x, y);
	}

	public Rect getClipBounds() {
		return clipBounds;
	}

	/**
	 * bounds are in map coordinates. The fitting level is computed first, then the map is centered
	 * on the midpoint of bounds.
	 */
	public void zoomToBounds(Rect bounds) {
		zoomAtCenter(bounds, computeZoomLevel(bounds));
	}

	public Rect getVisibleBounds() {
		return visibleBounds;
	}

	public void zoomToRect(Rect rect) {
		zoomToBounds(projection.toMapRect(rect, null));
	}

	public NGeoPoint getCenterGeo() {
		return getCenterGeoPoint(true);
	}

	/**
	 * A zoomLevel of 0 or less means the level should be computed to fit the rect.
	 */
	public void zoomToRectWithLevel(Rect rect, int zoomLevel) {
		if (zoomLevel > 0) {
			zoomAtCenter(projection.toMapRect(rect, null), zoomLevel);
		} else {
			zoomToRect(rect);
		}
	}

	/**
	 * While the input handler intercepts touch, the raw model center is returned. Otherwise, with
	 * offsets applied and an offset center, the geo point under the center of the visible area is
	 * returned; in auto-rotate mode the pivot goes through setRotationPivot first.
	 */
	public NGeoPoint getCenterGeoPoint(boolean applyOffsets) {
		if (viewStateHandler.isInterceptingTouch()) {
			return model.getCenterGeo();
		}

		if (applyOffsets && hasOffsetCenter()) {
			Point pivot = new Point(visibleBounds.centerX(), visibleBounds.centerY());
			if (mapView.isAutoRotate()) {
				mapView.setRotationPivot(pivot);
			}
			return projection.fromPixels(pivot.x, pivot.y);
		}

		return model.getCenterGeo();
	}

	public NGPoint getCenterPixel() {
		return getCenterPixelPoint(true);
	}

	public NGPoint getCenterPixelPoint(boolean applyOffsets) {
		if (viewStateHandler.isInterceptingTouch()) {
			return model.getCenterPoint();
		}

		if (applyOffsets && hasOffsetCenter()) {
			Point pivot = new Point(visibleBounds.centerX(), visibleBounds.centerY());
			if (mapView.isAutoRotate()) {
				mapView.setRotationPivot(pivot);
			}

			return projection.fromPixelsToMapPoint(pivot.x, pivot.y);
		}

		return model.getCenterPoint();
	}

	public boolean isMapReady() {
		return model.isReady();
	}

	public int getMinZoom() {
		return model.getMaxZoom();
	}

	public int getMaxZoom() {
		return model.getMinZoom();
	}

	public Rect getMapBounds() {
		return mapBounds;
	}

	public int getMapCenterY() {
		return mapBounds.centerY();
	}

	public int getMapHeight() {
		return mapBounds.height();
	}

	public int getMapWidth() {
		return mapBounds.width();
	}

	/**
	 * True when the map is at least as tall as the display's height in pixels.
	 */
	public boolean isFullScreen() {
		return getMapHeight() >= getScreenHeight();
	}

	public int getScreenHeight() {
		return mapView.getResources().getDisplayMetrics().heightPixels;
	}

	public int getVisibleCenterY() {
		return visibleBounds.centerY();
	};

	public int getCurrentLevel() {
		return model.getZoomLevel();
	}

	/**
	 * Starts from a 20-pixel margin and, for an offset center, adds half the size gap between the
	 * map and visible areas. Example: map 1080x1920 and visible 1080x1400 give (20, 280). The
	 * result is rotated if needed, converted to a map distance and passed to findZoomFor with
	 * bounds.
	 */
	public int computeZoomLevel(Rect bounds) {
		NGPoint pixel = new NGPoint(20, 20);

		if (hasOffsetCenter()) {
			pixel.m += (mapBounds.width() - visibleBounds.width()) / 2;
			pixel.n += (mapBounds.height() - visibleBounds.height()) / 2;
		}

		if (mapView.isAutoRotate()) {
			mapView.rotateAroundPoint(pixel, false);
		}

		projection.toMapDistance(pixel);

		return model.findZoomFor(bounds.left, bounds.top, bounds.right, bounds.bottom, pixel);
	}

	/**
	 * Returns false without change when the current level is valid. Otherwise it returns setZoom's
	 * result for the model's max level.
	 */
	public boolean zoomToMaxIfPossible() {
		if (!model.isZoomValid(model.getZoomLevel())) {
			return setZoom(model.getMaxZoom());
		}

		return false;
	}

	/**
	 * A no-op hook called at the end of setSize, which subclasses may override.
	 */
	public void onBoundsChanged() {
	};

	/**
	 * 지도가 인터랙션 관련 이벤트를 처리중인 상태
	 */
	public boolean isBusy() {
		return isGestureActive() || isZoomAnimating();
	}

	/**
	 * 지도의 드래그에 의한 이동 여부를 확인
	 */
	public boolean isPanning() {
		return viewStateHandler.isInterceptingTouch();
	}

	/**
	 * 지도의 제스쳐 동작 여부를 확인
	 */
	public boolean isGestureActive() {
		if (mapView.getMapGestureDetector().isScrolling()) {
			return true;
		}

		return gestureHandler != null && gestureHandler.isMoving();
	}

	public MapMotionController getGestureHandler() {
		return gestureHandler;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public void zoomTo(int zoomLevel) {
		if (setZoom(zoomLevel)) {
			postRedraw();
		}
	}

	public boolean isZoomAnimating() {
		if (zoomAnimation != null) {
			return zoomAnimation.isActive();
		}
		return false;
	}

	/**
	 * 지도가 차지하는 영역
	 */
	public void setSize(int width, int height) {
		clipBounds.set(0, 0, width, height);
		mapBounds.set(0, 0, width, height);
		visibleBounds.set(0, 0, width, height);

		projection.setSize(width, height);

		onBoundsChanged();
	}

	/**
	 * Needs non-empty visible bounds that differ from the map bounds in width or height. A shifted
	 * rect of the same size gives false. Example: map 1080x1920 and visible 1080x1400 give true.
	 */
	public boolean hasOffsetCenter() {
		return visibleBounds.width() > 0 && visibleBounds.height() > 0 && (visibleBounds.height() != mapBounds.height() || visibleBounds.width() != mapBounds.width());
	}

	/**
	 * 클리핑 영역
	 */
	public void setClipBounds(int left, int top, int right, int bottom) {
		left = (left < 0) ? 0 : left;
		top = (top < 0) ? 0 : top;

		int width = (right - left);
		int height = (bottom - top);

		if (width > mapBounds.width() || height > mapBounds.height()) {
			Log.w("NMapController", "setClipBounds: left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
			return;
		}

		if (mapView.isAutoRotate()) {
			left += mapBounds.left;
			top += mapBounds.top;
			right = left + width;
			bottom = top + height;
		}

		clipBounds.set(left, top, right, bottom);
	}

	/**
	 * The x offset is visible center minus map center, while y is map center minus visible center.
	 * Example: map centerY 960 and visible centerY 700 give n = 260. Nothing is done while touch
	 * is intercepted.
	 */
	public void updateCenterOffset() {
		if (viewStateHandler.isInterceptingTouch()) {
			return;
		}

		if (hasOffsetCenter()) {
			NGPoint offsets = new NGPoint();

			if (visibleBounds.width() != mapBounds.width()) {
				offsets.m = visibleBounds.centerX() - mapBounds.centerX();
			}

			if (visibleBounds.height() != mapBounds.height()) {
				offsets.n = mapBounds.centerY() - visibleBounds.centerY();
			}

			if (mapView.isAutoRotate()) {
				mapView.rotateAroundPoint(offsets, true);
			}

			projection.setCenterOffset(offsets);
		}
	};

	/**
	 * forcibly is passed as scrollBy's inertia flag, so with scrolling disabled the move is
	 * dropped only when forcibly is true.
	 */
	public void moveTo(int deltaX, int deltaY, boolean forcibly) {
		if (gestureHandler != null) {
			gestureHandler.cancelAnimation(false);
		}

		scrollBy(deltaX, deltaY, false, forcibly);
	}

	public boolean canScroll() {
		if (!scrollEnabled) {
			return false;
		}

		if (viewStateHandler.isInterceptingTouch()) {
			return false;
		}

		if (mapView.isAutoRotate()) {
			return false;
		}

		return true;
	}

	/**
	 * x is negated but y is not before projection converts the delta to map units. Example: (30,
	 * 40) becomes (-30, 40). With now false, the renderer refresh is not immediate and the input
	 * handler is deferred.
	 */
	public void scrollBy(int deltaX, int deltaY, boolean now, boolean inertia) {
		if (!scrollEnabled && inertia)
			return;

		NGPoint deltaPixel = new NGPoint(-deltaX, deltaY);
		projection.toMapScroll(deltaPixel);
		model.scrollBy(deltaPixel);

		tileRenderer.refresh(now);

		if (!now) {
			viewStateHandler.defer();
		}
	}

	/**
	 * 이벤트에 의해서 모델에 변화가 있었을때
	 */
	public void notifyChanged() {
		// Refreshes right away, then lets the input handler recompute the center from the updated
		// model.
		tileRenderer.refresh(true);

		viewStateHandler.updateCenter();
	}

	public final void zoomAtCenter(Rect bounds, int zoomLevel) {
		// Integer midpoints: bounds (100, 200, 300, 500) center on (200, 350).
		setCenterPixelAndZoom((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2, zoomLevel);
	}

	public boolean zoomInCenter() {
		if (model.canZoomIn()) {
			// The pivot is taken with offsets applied, so with a partly covered view the visible
			// center stays fixed.
			NGPoint pivot = getCenterPixel();
			setCenterPixelAndZoom(pivot.m, pivot.n, model.getZoomLevel() + 1);
			return true;
		}
		return false;
	}

	/**
	 * Records the down point and starts the drag. Resetting the projection's scroll and suspending
	 * the model through endTouch precede any onTouchMove.
	 */
	public void onTouchDown(MotionEvent event) {
		eventPoint.m = (int) event.getX();
		eventPoint.n = (int) event.getY();

		lastMotionEvent = event;

		setTouchPoint(eventPoint.m, eventPoint.n);
		projection.resetScroll();

		endTouch();
	}

	public boolean zoomOutCenter() {
		if (model.canZoomOut()) {
			NGPoint pivot = getCenterPixel();
			setCenterPixelAndZoom(pivot.m, pivot.n, model.getZoomLevel() - 1);
			return true;
		}
		return false;
	}

	public void setZoomController(ZoomController zoomController) {
		this.zoomController = zoomController;
	}

	/**
	 * finishTouch is the matching step: it resumes model updates and flushes what defer held back.
	 */
	public void endTouch() {
		model.suspend();

		viewStateHandler.defer();
	}

	/**
	 * Does nothing and returns false when the level is unchanged. Otherwise it captures the offset
	 * pivot before the zoom, applies the new level at the model's own center, and then either
	 * scrolls so location lands under anchor (only with rotation enabled) or recenters on the
	 * pivot. That recenter sees an unchanged level, so the input handler is notified only once,
	 * below.
	 */
	public boolean setZoomAtPoint(int targetLevel, NGeoPoint location, Point anchor) {

		if (targetLevel != model.getZoomLevel()) {
			NGPoint pivot = getCenterPixel();

			NGPoint recentPixel = model.getCenterPoint();
			model.setZoomAndCenter(recentPixel.m, recentPixel.n, targetLevel);

			if (location != null && anchor != null && isRotateEnabled()) {
				Point newPosition = new Point();
				Point point = projection.toPixels(location, newPosition, false);
				// The delta is the distance from anchor to where location now projects; inertia is
				// false, so the scroll ignores scrollEnabled.
				scrollToPixels(point.x - anchor.x, point.y - anchor.y, false);
			} else {
				if (hasOffsetCenter()) {
					setCenterPixelAndZoom(pivot.m, pivot.n, targetLevel);
				}
			}

			viewStateHandler.notifyZoomChanged(targetLevel);

			return true;
		}
		return false;
	}

	/**
	 * Skips redraws during gestures or zoom animation, and refreshes only when the renderer
	 * reports expired tiles.
	 */
	public void redrawIfIdle() {

		if (isBusy())
			return;

		if (tileRenderer.hasExpiredTiles()) {
			tileRenderer.refresh(true);
		}
	}

	/**
	 * A key consumed by the gesture helper redraws and defers the input handler; onKeyUp flushes
	 * that deferral.
	 */
	public boolean onKeyDown(View view, int keyCode, KeyEvent keyEvent) {
		if (gestureHandler != null && gestureHandler.onKeyDown(keyCode)) {
			postRedraw();
			viewStateHandler.defer();
			return true;
		}

		return false;
	}

	public void addRedrawListener() {
		if (changeListener == null || !isMapReady()) {
			return;
		}
		AutoRefresher.getInstance().addListener(redrawListener);
	}

	public boolean zoomStep(boolean zoomIn) {
		if (zoomIn) {
			return zoomIn();
		} else {
			return zoomOut();
		}
	}

	public void resetView() {
		model.clearTiles();
		tileRenderer.refresh(true);
	}

	/**
	 * Always returns four entries: "a,b" gives [a, b, a, a], and extra parts beyond four are
	 * dropped. If the splitter yields nothing, every slot gets value itself.
	 */
	public final String[] splitCommaValues(String value) {
		String[] options = new String[4];

		TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(',');
		sp.setString(value);

		int n = 0;
		while (sp.hasNext() && n < 4) {
			options[n++] = sp.next();
		}

		if (n < 1) {
			for (int i = 0; i < 4; ++i) {
				options[i] = value;
			}
		} else if (n < 4) {
			for (int i = n; i < 4; ++i) {
				options[i] = options[0];
			}
		}

		return options;
	}

	public void removeRedrawListener() {
		if (changeListener == null || !isMapReady()) {
			return;
		}
		AutoRefresher.getInstance().removeListener(redrawListener);
	}

	/**
	 * Centers the map on the middle of the item's clipped marker box, so the whole marker is
	 * brought into view. It falls back to the item's geo point when the marker has no bounds or
	 * the clipped box is empty, and does nothing when AnimationGuard refuses the item.
	 */
	public void focusOverlayItem(OverlayItem item, boolean animated) {
		if (!AnimationGuard.canAnimate(item)) {
			return;
		}

		NGeoPoint geoPoint = null;
		Drawable marker = item.getDrawableForState(0);
		if (marker != null && !marker.getBounds().isEmpty()) {
			mapView.getMapProjection().toPixel(item.getMapPoint(), tmpPoint);

			Rect bounds = item.computeClippedBounds(marker.getBounds(), tmpPoint);
			if (bounds != null && !bounds.isEmpty()) {
				if (mapView.isAutoRotate()) {
					tmpPoint.x = bounds.centerX();
					tmpPoint.y = bounds.bottom;

					mapView.applyRotationOffset(tmpPoint);

					int width = bounds.width();
					int height = bounds.height();

					// Rebuilds the box so that its bottom center sits at the adjusted point and
					// its size is kept. Example: a 40x60 box at (200, 300) gives (180, 240, 220,
					// 300).
					bounds.left = tmpPoint.x - width / 2;
					bounds.top = tmpPoint.y - height;
					bounds.right = bounds.left + width;
					bounds.bottom = bounds.top + height;
				}

				int centerX = bounds.centerX();
				int centerY = bounds.centerY();
				if (mapView.isAutoRotate()) {
					tmpPoint.x = centerX;
					tmpPoint.y = centerY;

					mapView.setRotationPivot(tmpPoint);

					centerX = tmpPoint.x;
					centerY = tmpPoint.y;
				}

				geoPoint = mapView.getMapProjection().fromPixels(centerX, centerY);
			} else {
				geoPoint = item.getGeoPoint();
			}
		} else {
			geoPoint = item.getGeoPoint();
		}

		moveCenter(geoPoint, animated);
	}

	public void scrollByPixels(int deltaX, int deltaY) {
		scrollToPixels(deltaX, deltaY, true);
	}

	public void animateTo(NGeoPoint point, Runnable endAction) {
		if (gestureHandler != null) {
			gestureHandler.animateTo(point, endAction, null, false);
		}
	}

	/**
	 * Same clamping, size check and auto-rotate shift as setClipBounds, applied to the visible
	 * area that drives hasOffsetCenter.
	 */
	public void setVisibleBounds(int left, int top, int right, int bottom) {
		left = (left < 0) ? 0 : left;
		top = (top < 0) ? 0 : top;

		int width = (right - left);
		int height = (bottom - top);

		if (width > mapBounds.width() || height > mapBounds.height()) {
			Log.w("NMapController", "setBoundsVisible: left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom);
			return;
		}

		if (mapView.isAutoRotate()) {
			left += mapBounds.left;
			top += mapBounds.top;
			right = left + width;
			bottom = top + height;
		}

		visibleBounds.set(left, top, right, bottom);
	}

	public void moveCenter(NGeoPoint location, boolean animated) {
		if (gestureHandler != null) {
			gestureHandler.animateTo(location, null, null, animated);
		} else {
			setCenterGeo(location);
		}
	}

	/**
	 * 지도 중심과 확대 레벨 설정
	 * <p>
	 * 지도 중심과 확대 레벨을 설정할 수 있습니다. 설정된 중심좌표는 지도 뷰의 중심 좌표로 지정되고 설정된 확대 레벨이 지도 뷰의 확대 레벨로 설정됩니다.
	 * </p>
	 */
	public void setCenterAndZoom(double longitude, double latitude, int zoom) {
		int recentZoomLevel = model.getZoomLevel();

		// Longitude goes before latitude. The old level is kept so that the input handler hears
		// only real zoom changes, and the center offset is recomputed before the refresh.
		model.setCenterLatLon(longitude, latitude, zoom);

		updateCenterOffset();

		if (recentZoomLevel != zoom) {
			viewStateHandler.notifyZoomChanged(zoom);
		}

		notifyChanged();
	}

	/**
	 * 지도 중심과 확대 레벨 설정
	 * <p>
	 * 지도 중심과 확대 레벨을 설정할 수 있습니다. 변경 후의 확대 레벨을 알립니다.
	 * </p>
	 */
	public void setCenterPixelAndZoom(int centerX, int centerY, int zoomLevel) {
		int recentZoomLevel = model.getZoomLevel();

		model.setZoomAndCenter(centerX, centerY, zoomLevel);

		updateCenterOffset();

		if (recentZoomLevel != zoomLevel) {
			// Reports the level the model holds after the call, not the requested argument.
			int applyZoomLevel = model.getZoomLevel();
			viewStateHandler.notifyZoomChanged(applyZoomLevel);
		}

		notifyChanged();
	}

	public MapZoomAnimation getZoomAnimation() {
		return zoomAnimation;
	}

	public void setCenterGeo(NGeoPoint location) {
		// m is passed as longitude and n as latitude; the current zoom level is kept.
		setCenterAndZoom(location.m, location.n, model.getZoomLevel());
	}

	public final void setTouchPoint(int x, int y) {
		touchPoint.m = x;
		touchPoint.n = y;
	}

	/**
	 * A null or empty string returns false without touching the tile cache. Otherwise the four
	 * split values go to option index 6.
	 */
	public boolean setCustomOptionA(String optionA) {
		boolean result = false;

		if (optionA != null && optionA.length() > 0) {
			String[] options = splitCommaValues(optionA);
			result |= applyOptionArrayA(options);
		}

		return result;
	}

	public void setPaddedBounds(int left, int top, int width, int height) {
		// Applies only when mapView.isAutoRotate() is true.
		if (mapView.isAutoRotate()) {
			// mapBounds moves to the padded rect. Visible bounds that start strictly inside it
			// keep their absolute position, because the set methods add the origin back: padding
			// (10, 20) and visible (30, 50, 530, 650) give (20, 30), which becomes (30, 50, 530,
			// 650) again. The clip then copies that rect, and any other case resets both to the
			// padded rect.
			mapBounds.set(left, top, left + width, top + height);

			Rect bounds = visibleBounds;
			if (bounds.left > mapBounds.left && bounds.top > mapBounds.top) {
				int vx = bounds.left - mapBounds.left;
				int vy = bounds.top - mapBounds.top;

				setVisibleBounds(vx, vy, vx + visibleBounds.width(), vy + visibleBounds.height());
				setClipBounds(vx, vy, vx + visibleBounds.width(), vy + visibleBounds.height());
			} else {
				visibleBounds.set(left, top, left + width, top + height);
				clipBounds.set(left, top, left + width, top + height);
			}
		}
	}

	public boolean applyOptionArrayA(String[] optionArrayA) {
		boolean result = false;
		if (optionArrayA != null) {
			result |= model.getTileCache().setOption(6, optionArrayA);
		}
		return result;
	}

	public void scrollToPixels(int deltaX, int deltaY, boolean inertia) {
		if (gestureHandler != null) {
			gestureHandler.cancelAnimation(false);
		}

		// In auto-rotate mode the delta pair is run through rotateToPoints in the scratch array
		// before scrolling.
		if (mapView.isAutoRotate()) {
			tmpOffset[0] = deltaX;
			tmpOffset[1] = deltaY;

			mapView.rotateToPoints(tmpOffset, false);

			deltaX = tmpOffset[0];
			deltaY = tmpOffset[1];
		}

		scrollBy(deltaX, deltaY, true, inertia);
	}

	public boolean setCustomOptionB(String optionB) {
		boolean result = false;

		if (optionB != null && optionB.length() > 0) {
			String[] options = splitCommaValues(optionB);
			result |= applyOptionArrayB(options);
		}

		return result;
	}

	public void onTouchMove(MotionEvent event) {
		// A move without a recorded down clears the touch state and is ignored.
		if (!hasTouchDown()) {
			resetTouch();
		} else {
			int targetX = (int) event.getX();
			int targetY = (int) event.getY();

			// Delta is previous minus current: moving from (100, 200) to (130, 180) gives (-30,
			// 20). The scroll counts as inertia, so it stops when scrolling is disabled.
			int deltaX = -(targetX - touchPoint.m);
			int deltaY = -(targetY - touchPoint.n);

			setTouchPoint(targetX, targetY);

			scrollBy(deltaX, deltaY, false, true);

			viewStateHandler.dispatchScroll(lastMotionEvent, event);

			lastMotionEvent = event;
		}
	}

	public boolean applyOptionArrayB(String[] optionArrayB) {
		boolean result = false;
		if (optionArrayB != null) {
			result |= model.getTileCache().setOption(7, optionArrayB);
		}
		return result;
	}

	/**
	 * <p>
	 * 터치가 종료된 후, 마지막 draw 작업을 수행합니다.
	 * </p>
	 */
	public void finishTouch(boolean repaint) {
		// Drag tiles are updated only when no gesture or zoom animation is running. A redraw
		// follows only if resumeUpdates asks for one.
		if (!isBusy()) {
			model.updateDragTiles();
		}

		if (model.resumeUpdates(repaint)) {
			redraw();
		}

		viewStateHandler.flushDeferred();
	}

	/**
	 * 여러개의 옵션을 한번에 적용
	 */
	public boolean setMultiOptions(String area, String flags, String limit, String option, String duration, String setting) {
		// Each non-null string is split into four and written to option index 0 through 5 in
		// argument order. Unlike setCustomOptionA, empty strings are not skipped.
		boolean result = false;
		if (area != null) {
			result |= model.getTileCache().setOption(0, splitCommaValues(area));
		}
		if (flags != null) {
			result |= model.getTileCache().setOption(1, splitCommaValues(flags));
		}
		if (limit != null) {
			result |= model.getTileCache().setOption(2, splitCommaValues(limit));
		}
		if (option != null) {
			result |= model.getTileCache().setOption(3, splitCommaValues(option));
		}
		if (duration != null) {
			result |= model.getTileCache().setOption(4, splitCommaValues(duration));
		}
		if (setting != null) {
			result |= model.getTileCache().setOption(5, splitCommaValues(setting));
		}
		return result;
	}

	public boolean onKeyUp(View view, int keyCode, KeyEvent keyEvent) {
		if (gestureHandler != null && gestureHandler.onKeyUp(keyCode)) {
			postRedraw();
			viewStateHandler.flushDeferred();
			return true;
		}

		return false;
	}

	public boolean setZoom(int level) {
		// With no location or anchor, the visible center is kept when there is an offset center.
		return setZoomAtPoint(level, null, null);
	}

	public void onTouchCancel(MotionEvent event) {
		finishTouch(!isBusy());

		mapView.getMapGestureDetector().finishGesture();

		// Runs last, so hasTouchDown is false after a cancel.
		resetTouch();
	}

	/**
	 * Acts only with a change listener, a ready model and a pending update. A new version notifies
	 * the listener, stores the version, clears the update flag and drops the cached tiles; a
	 * matching version leaves the flag set.
	 */
	public void syncTileVersion() {
		if (changeListener == null || !isMapReady()) {
			return;
		}

		AutoRefresher autoRefresh = AutoRefresher.getInstance();
		if (!autoRefresh.hasUpdate()) {
			return;
		}

		int version = autoRefresh.getVersion();
		if (model.getTileVersion() != version) {
			if (changeListener != null) {
				changeListener.onChanged();
			}

			model.setTileVersion(version);
			autoRefresh.setUpdate(false);

			resetView();
		}
	}
}
