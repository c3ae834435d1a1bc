/*
 * Keeps its own list of the overlays it created, alongside the map view's overlay list, and holds
 * at most one callout. Selecting an item first closes the previous callout, then builds a new one
 * from the factory, or a default CalloutOverlay when no factory is set, adds it to the map and
 * moves the map to the item. clearOverlays closes the callout before removing the overlays, so the
 * deselect notice still reaches its overlay.
 */
package app.overlay.poi;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nhn.android.maps.NMapView;

import java.util.ArrayList;

import app.map.control.ItemOverlay;
import app.map.control.Overlay;
import app.map.control.OverlayItem;
import overlay.PoiCollection;
import overlay.PoiItem;

/**
 * Puts PoiCollections on a map view as PoiDataOverlays and shows a callout above the selected
 * marker. A tap on the callout reaches the overlay's state listener as onItemSelected, and
 * closing the callout as onItemDeselected.
 */
public class PoiOverlayManager implements DismissListener, ItemOverlay.OnSelectionChangeListener, TouchOverlay.OnTapListener {

	public interface CalloutFactory {
		/**
		 * Returns the callout for item, or null for none.
		 */
		TouchOverlay createCalloutOverlay(Overlay parent, OverlayItem item, Rect itemBounds);
	}

	public final Context context;
	public final NMapView mapView;
	public final PoiDrawableProvider resources;
	/**
	 * Holds only the overlays made by createPoiDataOverlay; clearOverlays removes exactly these
	 * from the map view.
	 */
	public final ArrayList<PoiDataOverlay> poiOverlays = new ArrayList<>();
	public CalloutFactory calloutFactory;
	/**
	 * The open callout, or null. It is set in onSelectionChanged and cleared only in onDismiss.
	 */
	public TouchOverlay callout;

	public PoiOverlayManager(Context context, NMapView mapView, PoiDrawableProvider resources) {
		this.context = context;
		this.mapView = mapView;
		this.resources = resources;
	}

	public PoiDataOverlay createPoiDataOverlay(PoiCollection poiData, Drawable defaultMarker) {
		// The manager is both the overlay's dismiss host and its selection listener, so selection
		// changes come back to onSelectionChanged.
		PoiDataOverlay overlay = new PoiDataOverlay(poiData, defaultMarker, mapView.getMapController(), this);
		overlay.setSelectionListener(this);
		poiOverlays.add(overlay);
		mapView.getOverlays().add(overlay);
		// postInvalidate only schedules a redraw and may be called off the UI thread.
		mapView.postInvalidate();
		return overlay;
	}

	public void setCalloutFactory(CalloutFactory factory) {
		this.calloutFactory = factory;
	}

	public void clearOverlays() {
		onDismiss();
		mapView.getOverlays().removeAll(poiOverlays);
		poiOverlays.clear();
		mapView.postInvalidate();
	}

	@Override
	public void onSelectionChanged(ItemOverlay overlay, OverlayItem item) {
		// Dismissing first sends the deselect notice for the old item before any new callout
		// appears; a null item just closes the callout.
		onDismiss();
		if (item == null) {
			return;
		}
		// A factory that returns null means no callout for this item, and then nothing is added.
		callout = calloutFactory != null ? calloutFactory.createCalloutOverlay(overlay, item, item.getClippedBounds())
				: new CalloutOverlay(overlay, item, item.getClippedBounds(), resources);
		if (callout != null) {
			callout.setTapListener(this);
			mapView.getOverlays().add(callout);
			callout.moveMapToItem(mapView, true);
		}
	}

	@Override
	public void onOverlayTapped(TouchOverlay overlay, Overlay parent, OverlayItem item) {
		// Only PoiDataOverlay parents are told, and the item is cast to PoiItem, so such an
		// overlay must hold PoiItems only.
		if (parent instanceof PoiDataOverlay) {
			((PoiDataOverlay) parent).notifyItemSelected((PoiItem) item);
		}
	}

	@Override
	public void onDismiss() {
		if (callout != null) {
			mapView.getOverlays().remove(callout);
			// The callout remembers its parent overlay and item, which is how the deselect notice
			// finds them after the selection has moved on.
			if (callout.overlay instanceof PoiDataOverlay) {
				((PoiDataOverlay) callout.overlay).notifyItemDeselected((PoiItem) callout.item);
			}
			// With the field cleared, a second onDismiss does nothing.
			callout = null;
			mapView.postInvalidate();
		}
	}

	@Override
	public void onRefresh() {
		mapView.postInvalidate();
	}
}
