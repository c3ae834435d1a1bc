/*
 * Shows the items of a PoiCollection as map markers on top of ItemOverlay and turns touches into
 * selection toggles, long presses, drags and tap-to-move, reporting each one to optional
 * listeners. In onTouchEvent an active drag consumes events first through handleDrag; otherwise
 * the base class decides. A handled DOWN then starts a 250 ms long-press timer and, when bit 8 has
 * been gathered from item flags, a drag. startDrag and onTouchEvent set the drag state, handleDrag
 * updates it and drawItem reads it. Selecting an item requests the bounce scale that
 * drawFocusedItem applies.
 */
package app.overlay.poi;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;

import app.map.control.ItemOverlay;
import app.map.control.MapProjection;
import app.map.control.MapViewController;
import app.map.control.Overlay;
import app.map.control.OverlayItem;
import app.map.control.TouchCompat;
import app.maps.engine.FloatAnimator;
import overlay.PoiCollection;
import overlay.PoiItem;

public class PoiDataOverlay extends ItemOverlay {

	static public interface OnItemTouchListener {
		boolean onItemTouch( PoiDataOverlay overlay, PoiItem item, MotionEvent tap );
	}

	static public interface OnItemSelectionListener {
		void onItemFocused( PoiDataOverlay overlay, PoiItem item );
		void onItemReleased( PoiDataOverlay overlay, PoiItem item );
	}

	static public interface OnItemStateListener {
		void onItemSelected( PoiDataOverlay overlay, PoiItem item );
		void onItemDeselected( PoiDataOverlay overlay, PoiItem item );
	}

	static public interface OnItemChangeListener {
		void onItemChanged( PoiDataOverlay overlay, PoiItem item );
	}

	static public interface OnOverlayFocusListener {
		void onOverlayFocus( PoiDataOverlay overlay );
	}

	private final PoiCollection poiData;
	private final MapViewController mapController;
	/**
	 * Used by zoomToItems and dispatchLongPress; it may be null, and every use checks for that.
	 */
	private final DismissListener overlayHost;

	/**
	 * OR of the flags of every item handed out by getItem since the last resetState. onTouchEvent
	 * tests bit 8 of it.
	 */
	private int selectionFlags;
	private boolean enabled;

	/**
	 * The last focusable item handed out by getItem; moveSelectedItem moves this one.
	 */
	private PoiItem selectedItem;

	/**
	 * dragBounds holds the marker area at the previous drag position. dirtyBounds joins the old
	 * and new areas and is the only region redrawn on each move when the map does not auto-rotate.
	 */
	private final Rect dirtyBounds = new Rect();
	private final Rect dragBounds = new Rect();
	/**
	 * originPoint is the dragged item's screen position when the drag starts; dragPoint is where
	 * it is drawn now.
	 */
	private final Point originPoint = new Point();
	private final Point dragPoint = new Point();
	private PoiItem draggedItem;

	// 화면 클릭
	private PoiItem pressedItem;
	/**
	 * The DOWN event kept with a pending press and passed to the touch listener when the long
	 * press fires.
	 */
	private MotionEvent pressEvent;

	// 터치 다운 좌표
	private int downX;
	/**
	 * handleDrag measures the drag offset from these coordinates.
	 */
	private int downY;

	// 터치 후 0.25초 뒤에 롱 프레스를 처리할 때 사용한다.
	private final Runnable longPressRunnable = new Runnable() {
		// Runs from the map view's queue after startPress. If the listener hid the item, the press
		// is dropped. Otherwise pressedItem stays set until cancelPress clears it, so the next
		// DOWN cancels the press instead of starting a new one.
		public void run() {
			if ( pressedItem != null ) {
				dispatchLongPress( pressedItem, pressEvent );

				if ( pressedItem.getVisibility() != View.VISIBLE ) {
					pressedItem = null;
				}
			}
		};
	};
	private OnItemStateListener stateListener;
	private OnItemChangeListener itemChangeListener;
	private OnItemTouchListener itemTouchListener;
	private OnItemSelectionListener itemSelectionListener;
	private OnOverlayFocusListener overlayFocusListener;

	private FloatAnimator bounceAnimator;
	/**
	 * Set by selectItemAt and cleared by drawFocusedItem. The scale is applied only while
	 * bounceEnabled is also true.
	 */
	private boolean bounceRequested = false;
	private boolean bounceEnabled = false;

	public PoiDataOverlay( PoiCollection poiData, Drawable defaultMarker
			, MapViewController controller, DismissListener host ) {

		super( defaultMarker );
		// Only a default marker with empty bounds is passed to OverlayItem.alignBottom; a marker
		// whose bounds are already set keeps them.
		if ( defaultMarker != null ) {
			if ( defaultMarker.getBounds().isEmpty() ) {
				OverlayItem.alignBottom( defaultMarker );
			}
		}

		// Both the collection and the controller are required and rejected with
		// IllegalArgumentException; the host may be null.
		if ( poiData == null ) {
			throw new IllegalArgumentException( "NMapPOIdataOverlay cannot be created without instances of NMapPOIdata." );
		}

		if ( controller == null ) {
			throw new IllegalArgumentException( "NMapPOIdataOverlay cannot be created without instances of NMapController." );
		}

		this.mapController = controller;
		this.overlayHost = host;

		this.poiData = poiData;
		this.stateListener = null;

		resetState();
	}

	public void resetSelection() {
		clearSelection();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public PoiCollection getPoiData() {
		return poiData;
	}

	/*
	 * 자동 Bounce 체크하여 필요하면 확대/축소 하기
	 */
	@Override
	public void drawFocusedItem( Canvas canvas, NMapView view, long time, int pivotX,	int pivotY ) {

		// A pending bounce is used up with no effect when bounceEnabled is false or the canvas is
		// hardware accelerated. Otherwise an animator, created once, runs linearly over 300 ms
		// from 0.5 to 1.0 and scales the canvas around the pivot on each frame. postInvalidate
		// asks for the next frame until the animator reports that it is finished.
		if ( bounceRequested ) {
			if ( bounceEnabled ) {
				TouchCompat compat = TouchCompat.getInstance();

				if ( compat.isHardwareAccelerated( canvas ) ) {
					bounceRequested = false;

				} else {
					if ( bounceAnimator == null ) {
						bounceAnimator = new FloatAnimator( new LinearInterpolator(), 300L );
						bounceAnimator.setRange( 0.5f, 1.0f );
						bounceAnimator.setRepeat(true);
					}

					if ( bounceAnimator.isFinished( time ) ) {
						// bounce 효과 종료
						bounceRequested = false;

						if ( !bounceAnimator.isRepeating() ) {
							bounceAnimator.stop();
							bounceAnimator = null;
						}

					} else {
						float scale = bounceAnimator.getValue( time );
						Matrix matrix = canvas.getMatrix();
						matrix.preScale( scale, scale, pivotX, pivotY );
						canvas.setMatrix( matrix );

						view.postInvalidate();
					}

				}

			} else {
				bounceRequested = false;
			}
		}
	}

	/**
	 * 내부 : 모든 poi dataitem 의 개수
	 */
	@Override
	public int getItemCount() {
		return poiData.size();
	}

	/**
	 * 내부 : 인덱스의 아이템을 반환하고 플래그를 모은다.
	 */
	@Override
	public OverlayItem getItem( int index ) {
		// Each focusable item overwrites selectedItem, so the last one asked for wins. Flags are
		// only added here and are zeroed only by resetState.
		PoiItem item = poiData.getItem( index );

		if ( item != null ) {
			selectionFlags |= item.getFlags();

			if ( item.isFocusable() ) {
				selectedItem = item;
			}
		}

		return item;
	}

	/**
	 * 드래그 중인 아이템은 드래그 위치에 그린다.
	 */
	@Override
	public void drawItem( Canvas canvas, NMapView view, boolean shadow, Drawable drawable, OverlayItem item ) {

		// The dragged item is drawn at dragPoint, not at its stored position. With auto-rotate the
		// canvas is turned back by the view angle around dragPoint, and save and restore test the
		// same condition so they stay paired.
		if ( item == draggedItem ) {
			if ( view.isAutoRotate() ) {
				canvas.save();

				Matrix matrix = canvas.getMatrix();
				matrix.preRotate( -view.getRoateAngle(), dragPoint.x, dragPoint.y );

				canvas.setMatrix( matrix );
			}

			Overlay.drawMarker( canvas, drawable, dragPoint.x, dragPoint.y, shadow );

			if ( view.isAutoRotate() ) {
				canvas.restore();
			}

		} else {
			super.drawItem( canvas, view, shadow, drawable, item );
		}
	}

	/**
	 * 터치 이벤트를 처리한다.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event, NMapView mapView ) {

		// A MOVE during a drag is consumed here and never reaches the base class. Any other action
		// ends the drag and then falls through.
		if ( handleDrag( event, mapView ) ) {
			return true;
		}

		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();

		// 먼저 지도에 전달
		boolean result = super.onTouchEvent( event, mapView );

		if ( result ) {
			if ( action == MotionEvent.ACTION_DOWN ) {
				// 다운 이벤트에서 포커싱할 아이템 찾기
				downX = x;
				downY = y;

				PoiItem item = (PoiItem)super.getFocusedIndexItem();

				// A DOWN with a press already pending cancels that press rather than starting
				// another.
				if ( pressedItem == null ) {
					if ( item != null && item.isSelectable() ) {
						startPress( mapView, item, event );
					}

				} else {
					cancelPress( mapView );
				}

				// startDrag ignores a null or non-draggable item, so this is harmless when nothing
				// is focused.
				if ( ( selectionFlags & 8 ) != 0 ) {
					item = (PoiItem)super.getFocusedIndexItem();
					startDrag( mapView, item );
				}

			} else if ( action == MotionEvent.ACTION_UP ) {
				// 업 이벤트에서 프레스 취소
				if ( pressedItem != null ) {
					// An UP before 250 ms removes the timer, so short taps never fire a long
					// press.
					cancelPress( mapView );
				}
			}

		} else {
			if ( pressedItem != null ) {
				// 누르고 있던 프레스 취소
				cancelPress( mapView );
			}
		}

		return result;
	}

	/*
	 * 선택된 item을 move 한다.
	 */
	public final void moveSelectedItem( int x, int y, NMapView mapView ) {
		// Does nothing without a selected item. Otherwise the pixel is converted to a geo point
		// through the map projection and stored on the item, the change listener is told and the
		// view is redrawn.
		if ( selectedItem != null ) {
			MapProjection proj = mapView.getMapProjection();
			NGeoPoint geo = proj.fromPixels( x, y );
			selectedItem.setGeoPoint( geo );

			notifyItemChanged( selectedItem );
			mapView.postInvalidate();
		}
	}

	/*
	 * 화면을 탭하면 수행된다
	 */
	@Override
	public boolean onTap( int x, int y, NMapView mapView ) {

		// Only a tap that the base class leaves unhandled moves the selected item there. The base
		// result is still returned, so such a move reports false.
		boolean handled = super.onTap( x, y, mapView );

		if ( !handled ) {
			moveSelectedItem( x, y, mapView );
		}

		return handled;
	}

	/*
	 * 드래그 모드를 처리합니다.
	 */
	public final boolean handleDrag(MotionEvent event, NMapView mapView) {
		if ( draggedItem != null ) {
			int action = event.getAction();
			int x = (int)event.getX();
			int y = (int)event.getY();

			// The item follows the finger by the same offset: origin (100,200), down at (110,210)
			// and now at (130,205) give dragPoint (120,195).
			dragPoint.x = originPoint.x + ( x - downX );
			dragPoint.y = originPoint.y + ( y - downY );

			if ( action == MotionEvent.ACTION_MOVE ) {
				// Only the union of the old and new marker areas is invalidated; with auto-rotate
				// the whole view is invalidated instead.
				dirtyBounds.set( dragBounds );

				computeItemBounds( draggedItem, dragPoint.x, dragPoint.y, dragBounds );

				dirtyBounds.union( dragBounds );

				if ( mapView.isAutoRotate() ) {
					mapView.postInvalidate();
				} else {
					mapView.postInvalidate( dirtyBounds.left, dirtyBounds.top, dirtyBounds.right, dirtyBounds.bottom );
				}

				return true;

			} else {
				// Any action other than MOVE ends the drag. The last drag position becomes the
				// item's geo point, the change and release listeners are told, and false is
				// returned so that onTouchEvent goes on with the event.
				MapProjection proj = mapView.getMapProjection();

				// 업 처리
				NGeoPoint geo = proj.fromPixels( dragPoint.x, dragPoint.y );
				draggedItem.setGeoPoint( geo );

				notifyItemChanged( draggedItem );

				if ( itemSelectionListener != null ) {
					itemSelectionListener.onItemReleased( this, draggedItem );
				}

				draggedItem = null;
			}
		}

		return false;
	}

	/**
	 * 선택된 위치를 초기화시킨다.
	 */
	public final void clearSelection() {
		// selectedIndex belongs to the base class. Passing -1 deselects whenever the collection
		// returns no item for -1.
		if ( selectedIndex > -1 ) {
			selectItemAt( -1 );
		}
	}

	/**
	 * 상태를 초기상태로 만든다.
	 */
	public final void resetState() {
		// These fields are zeroed before the base class reloads, and getItem is their only other
		// writer, so afterwards they hold only what getItem gathers.
		selectionFlags = 0;
		selectedItem = null;
		draggedItem = null;
		pressedItem = null;
		pressEvent = null;

		// 모든 아이템을 다시 로딩
		super.reloadItems();
		super.deselectIndex( -1 );
	}

	/**
	 * 드래그를 시작한다.
	 */
	public final void startDrag( NMapView mapView, PoiItem item ) {
		// The item's map point is projected to pixels as originPoint, and dragBounds gets the
		// first marker area for handleDrag's first dirty rect. A null or non-draggable item clears
		// any drag instead.
		if ( item != null && item.isDraggable() ) {
			draggedItem = item;

			// 영역 계산
			MapProjection proj = mapView.getMapProjection();

			NGPoint mapPoint = draggedItem.getMapPoint();
			proj.toPixel( mapPoint, originPoint );

			computeItemBounds( draggedItem, originPoint.x, originPoint.y, dragBounds );

			dragPoint.set( originPoint.x, originPoint.y );

			if ( itemSelectionListener != null ) {
				itemSelectionListener.onItemFocused( this, draggedItem );
			}

		} else {
			draggedItem = null;
		}
	}

	/**
	 * The marker bounds, relative to the anchor, move to (cx,cy) and grow by 1 px on each side:
	 * (-10,-30,10,0) at (100,200) becomes (90,170,110,200) and then (89,169,111,201).
	 */
	public final void computeItemBounds( PoiItem item, int cx, int cy, Rect bounds ) {
		bounds.set( getMarkerBounds( item ) );

		bounds.offset( cx, cy );
		bounds.inset( -1, -1 );
	}

	/**
	 * 대기 중인 롱 프레스를 취소한다.
	 */
	public final void cancelPress( NMapView mapView ) {
		// Does nothing when no press is pending. Otherwise it removes the posted runnable so that
		// it cannot fire.
		if ( pressedItem != null ) {
			pressedItem = null;
			pressEvent = null;

			mapView.removeCallbacks( longPressRunnable );
		}
	}

	/*
	 * 화면을 계속 누르고 있을때 0.25초 동안 있으면 longPress를 동작 시킨다.
	 */
	public final void startPress( NMapView mapView, PoiItem item, MotionEvent event ) {
		// A null or non-selectable item clears the pending fields and posts nothing.
		if ( item != null && item.isSelectable() ) {
			pressedItem = item;
			pressEvent = event;

			// 0.25초동안 클릭을 하고 있을때 롱클릭 처리
			mapView.postDelayed( longPressRunnable, 250 );

		} else {
			pressedItem = null;
			pressEvent = null;
		}
	}

	/**
	 * 클릭을 한다.
	 */
	@Override
	public boolean onItemClicked( int index ) {
		// Clicking the selected index again deselects it: with index 3 selected, a click on 3
		// passes -1 and a click on 5 passes 5. The click is always reported as consumed.
		selectItemAt( (selectedIndex == index) ? -1 : index );

		return true;
	}

	/**
	 * 아이템이 눌렸을때 호출된다.
	 */
	private void selectItemAt( int index ) {
		// A found item is selected through the base class and asks for a bounce on the next
		// focused draw; an index with no item deselects.
		PoiItem item = poiData.getItem( index );

		if ( item != null ) {
			super.selectItem( item );

			bounceRequested = true;

		} else {
			super.deselectIndex( -1 );
		}
	}

	/**
	 * With no touch listener nothing happens. When the listener returns true, the item is hidden
	 * with View.GONE and the host, if any, refreshes; the long-press runnable then drops the
	 * press.
	 */
	public void dispatchLongPress( PoiItem item, MotionEvent tap ) {
		if ( itemTouchListener != null ) {
			if ( itemTouchListener.onItemTouch( this, item, tap ) ) {
				item.setVisibility( View.GONE );

				if ( overlayHost != null ) {
					overlayHost.onRefresh();
				}
			}
		}
	}

	/**
	 * Each notify method does nothing when its listener is null.
	 */
	public void notifyOverlayFocus() {
		if ( overlayFocusListener != null ) {
			overlayFocusListener.onOverlayFocus( this );
		}
	}

	public void notifyItemChanged( PoiItem item ) {
		if ( itemChangeListener != null ) {
			itemChangeListener.onItemChanged( this, item );
		}
	}

	public void notifyItemSelected( PoiItem item ) {
		if ( stateListener != null ) {
			stateListener.onItemSelected( this, item );
		}
	}

	public void notifyItemDeselected( PoiItem item ) {
		if ( stateListener != null ) {
			stateListener.onItemDeselected( this, item );
		}
	}

	// ---------------------------------------------------------
	// property region.
	// ---------------------------------------------------------
	public OnItemStateListener getStateListener() {
		return stateListener;
	}

	public void setStateListener( OnItemStateListener listener ) {
		this.stateListener = listener;
	}

	public void setSelectionListener( OnItemSelectionListener listener ) {
		this.itemSelectionListener = listener;
	}

	/**
	 * 아이템 영역으로 지도를 맞춘다.
	 * @param zoomLevel
	 */
	public void zoomToItems( int zoomLevel ) {
		// The host, if present, is dismissed first; then the controller zooms to the base class's
		// item bounds at the given level.
		if ( overlayHost != null ) {
			overlayHost.onDismiss();
		}

		mapController.zoomToRectWithLevel( super.getItemBounds(), zoomLevel );
	}

}
