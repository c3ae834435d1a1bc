/*
 * Relays map events to listeners supplied from outside: a MapStateListener for state changes, a
 * MapViewListener for extra notices, a MapViewTouchListener for raw touches, and a MapViewDelegate
 * that is asked whether it takes touches. Every call passes mapView and is skipped when that
 * listener is null. updateCenter reads zoom and center from TileManager and throttles center
 * notices by a per-zoom distance. It keeps the throttle anchor in lastCenter and the last reported
 * point in lastSentPoint. defer makes updateCenter send only onMapInitialized until flushDeferred
 * clears the flag and runs it once normally.
 */
package app.map.control;

import android.view.MotionEvent;

import app.map.loader.TileManager;
import app.maps.engine.GeoConverter;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGeoPoint;
import model.StatusInfo;

/**
 * 지도 상태 변화와 터치 이벤트를 등록된 리스너로 전달한다.
 */
public final class MapInputHandler {

    /**
     * 마지막으로 중심 이동을 알린 지점
     */
    public final NGeoPoint lastCenter = new NGeoPoint();

    /**
     * 줌 레벨과 중심 좌표를 제공하는 타일 관리자
     */
    public final TileManager model;

    /**
     * 리스너에 전달되는 지도 뷰
     */
    public final NMapView mapView;

    /**
     * 마지막으로 알린 중심 지점
     */
    public final NGeoPoint lastSentPoint;

    /**
     * 지도 상태 리스너
     */
    public NMapView.MapStateListener listener;

    /**
     * 지연된 상태 알림이 있는지 여부
     */
    public boolean deferred;

    /**
     * 줌/애니메이션/중심 변경을 추가로 받는 리스너
     */
    public NMapView.MapViewListener stateListener;

    /**
     * 터치 이벤트 리스너
     */
    public NMapView.MapViewTouchListener touchListener;

    /**
     * 터치 처리 여부를 결정하는 delegate
     */
    public NMapView.MapViewDelegate interceptor;

    public MapInputHandler(NMapView view, TileManager pool) {
        this.lastSentPoint = new NGeoPoint();
        this.deferred = false;
        this.mapView = view;
        this.model = pool;
        this.listener = null;
        this.touchListener = null;
        this.interceptor = null;
    }

    //region Flag

    /**
     * 상태 알림을 지연시킨다
     */
    public void defer() {
        deferred = true;
    }

    /**
     * 지연된 상태 알림이 있으면 해제하고 중심 갱신을 알린다
     */
    public void flushDeferred() {
        if (deferred) {
            // The flag is cleared before updateCenter, so the call takes the distance-check branch
            // instead of the deferred one.
            deferred = false;
            updateCenter();
        }
    }
    //endregion

    //region Listener dispatch（ Map 지도 변경）

    public void notifyZoomChanged(int zoom) {
        if (listener != null) {
            listener.onZoomLevelChanged(mapView, zoom);
        }
        if (stateListener != null) {
            stateListener.onMapDestroyed(mapView);
        }
    }

    public void notifyStateChanged(int oldZoom, int newZoom) {
        if (listener != null) {
            listener.onAnimationEnd(mapView, oldZoom, newZoom);
        }
        // stateListener is told only when the new zoom is exactly 2, whatever the old zoom was.
        if (stateListener != null && newZoom == 2) {
            stateListener.onMapCreated(mapView);
        }
    }
    //endregion

    //region Listener 설정

    public void setListener(NMapView.MapStateListener listener) {
        this.listener = listener;
    }

    public void setStateListener(NMapView.MapViewListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setInterceptor(NMapView.MapViewDelegate interceptor) {
        this.interceptor = interceptor;
    }

    public void setTouchListener(NMapView.MapViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }
    //endregion

    //region dispatch（ 원시 InputEvent）

    public void dispatchLongPress(MotionEvent event) {
        // Every dispatch method drops the event when no touch listener is set and otherwise
        // forwards it with mapView as the view. The callback names do not match one to one:
        // dispatchSingleTap calls onDoubleTap and dispatchLongPressEnd calls onMapIdle.
        if (touchListener != null) {
            touchListener.onLongPress(mapView, event);
        }
    }

    public void dispatchTouchUp(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouchUp(mapView, e);
        }
    }

    public void dispatchScroll(MotionEvent down, MotionEvent move) {
        if (touchListener != null) {
            touchListener.onTouchDrag(mapView, down, move);
        }
    }

    public void dispatchSingleTap(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onDoubleTap(mapView, e);
        }
    }

    public void dispatchTouchDown(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouchDown(mapView, e);
        }
    }

    public void dispatchLongPressEnd() {
        if (touchListener != null) {
            touchListener.onMapIdle(mapView);
        }
    }
    //endregion

    //region Overlay（ callback）

    public void notifyStatusChanged(StatusInfo status) {
        if (listener != null) {
            listener.onStatusChanged(mapView, status);
        }
    }
    //endregion

    //region

    /**
     * 지연 상태이면 그대로 알리고, 아니면 중심이 줌 레벨별 거리보다 멀리 이동했을 때
     * 중심 변경을, 조금이라도 이동했을 때 미세 이동을 알린다.
     */
    public void updateCenter() {
        // While deferred, a center update always sends onMapInitialized, without reading the model
        // or touching either stored point.
        if (deferred) {
            if (listener != null) {
                listener.onMapInitialized(mapView);
            }
        } else if (listener != null) {
            // With no state listener set, nothing is read or stored, so both stored points stay
            // unchanged until a listener exists.
            int zoom = model.getZoomLevel();
            NGeoPoint center = model.getCenterGeo();
            // lastCenter only moves on a large jump, so small moves add up against it. At zoom 12
            // the limit is 50. A move of 30 sends onMapInitialized and updates lastSentPoint only.
            // A second move of 30 in the same direction is 60 from lastCenter, so it sends
            // onCenterChanged and resets both points.
            if (GeoConverter.distanceMeters(lastCenter.m, lastCenter.n, center.m, center.n) > zoomToMeters(zoom)) {
                lastCenter.m = center.m;
                lastCenter.n = center.n;
                lastSentPoint.set(center);
                listener.onCenterChanged(mapView, center);
                if (stateListener != null) {
                    stateListener.onMapResized(mapView);
                }
            } else if (!isSamePoint(lastSentPoint, center)) {
                // A move under the limit is reported only when the center differs from
                // lastSentPoint, so repeated updates at the same spot send nothing.
                lastSentPoint.set(center);
                listener.onMapInitialized(mapView);
            }
        }
    }

    /**
     * 줌 레벨별 중심 변경 판단 거리
     */
    public final float zoomToMeters(int zoom) {
        // The limit halves with each zoom step, from 102400 at zoom 1 down to 50 at zoom 12. Zoom
        // 13 and above, and 0 or below, all fall through to 25.
        switch (zoom) {
            case 1:
                return 102400.0f;
            case 2:
                return 51200.0f;
            case 3:
                return 25600.0f;
            case 4:
                return 12800.0f;
            case 5:
                return 6400.0f;
            case 6:
                return 3200.0f;
            case 7:
                return 1600.0f;
            case 8:
                return 800.0f;
            case 9:
                return 400.0f;
            case 10:
                return 200.0f;
            case 11:
                return 100.0f;
            case 12:
                return 50.0f;
            default:
                return 25.0f;
        }
    }

    public final boolean isSamePoint(NGeoPoint a, NGeoPoint b) {
        // Points count as equal only when both are non-null and both E6 getters match, so a null
        // on either side counts as different.
        return (a == null || b == null || a.getLongitudeE6() != b.getLongitudeE6() || a.getLatitudeE6() != b.getLatitudeE6()) ? false : true;
    }

    /**
     * delegate가 터치를 처리하는지 여부
     */
    public boolean isInterceptingTouch() {
        // With no delegate set, touches are never reported as intercepted.
        if (interceptor != null) {
            return interceptor.canHandle();
        }
        return false;
    }
    //endregion

}
