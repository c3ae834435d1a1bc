/*
 * Shows the entries of an OverlayItemList as a list popup placed inside the map view. The
 * constructor inflates and sizes the list through the PopupDelegate, records how far down the
 * popup reaches, and attaches an ItemAdapter that reads the data source each time a row is bound.
 * show() wires the listeners and adds the popup to the map. Tapping a row hands the chosen item to
 * its overlay's state listener. dismiss() and hide() take the popup off the map and notify the
 * DismissListener.
 */
package app.overlay.poi;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.map.control.MapViewController;
import overlay.PoiItem;
import com.nhn.android.maps.NMapView;

public class PopupList
{
	public final NMapView mapView;

	public final OverlayItemList dataSource;

	public final PopupDelegate delegate;

	public final DismissListener closer;

	public final LayoutInflater inflater;

	public ListView listView;

	/**
	 * Holds the view that is added to and removed from the map; createListView sets it to listView
	 * itself.
	 */
	public View popupView;

	/**
	 * Bottom edge of the popup, computed in createListView as the layout offsetY plus the height.
	 */
	public int popupHeight;

	public PopupList(Context context, NMapView mapView, OverlayItemList dataSource, PopupDelegate delegate,
		DismissListener closer)
	{
		this.mapView = mapView;
		this.dataSource = dataSource;
		this.delegate = delegate;
		this.closer = closer;

		inflater = LayoutInflater.from(context);

		// Must run before the adapter is attached, because it is what assigns listView.
		createListView();

		final ItemAdapter adapter = new ItemAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * Returns how far the popup's bottom passes the usable map height, so a negative value means
	 * it fits. For example, with popupHeight 340, a map height of 800 and, under auto-rotate, a
	 * bounds top of 100, the result is 340 - 700 = -360.
	 */
	public int getAvailableHeight()
	{
		final MapViewController mapController = mapView.getMapController();
		int mapHeight = mapController.getMapHeight();
		if (mapView.isAutoRotate()) {
			// When mapView.isAutoRotate() is true the map bounds' top offset is removed from the height.
			// Otherwise a full-screen map uses the screen height.
			mapHeight -= mapController.getMapBounds().top;
		} else if (mapController.isFullScreen()) {
			mapHeight = mapController.getScreenHeight();
		}

		return popupHeight - mapHeight;
	}

	/**
	 * Each link in the chain from pair to overlay, to state listener, to item is null-checked, so
	 * a row with any missing link is silently ignored.
	 */
	public void onItemSelected(int which)
	{
		final OverlayItemPair pair = dataSource.getItem(which);
		if (pair != null) {
			final PoiDataOverlay parent = pair.getOverlay();

			if (parent != null) {

				final PoiDataOverlay.OnItemStateListener stateListener = parent.getStateListener();

				if (stateListener != null) {
					final PoiItem item = pair.getItem();
					if (item != null) {
						stateListener.onItemSelected(parent, item);
					}
				}
			}
		}
	}

	/**
	 * Unlike dismiss(), this notifies the closer whenever needListener is true, even if the popup
	 * was never attached, and it does not move focus back to the map.
	 */
	public void hide(boolean needListener)
	{
		if (popupView.getParent() != null) {
			mapView.removeView(popupView);
		}
		if (needListener) {
			closer.onDismiss();
		}
	}

	public void show()
	{
		setListeners();

		listView.requestFocus();
		listView.requestFocusFromTouch();

		mapView.addView(popupView);
	}

	/**
	 * Acts only while the popup is attached, so repeated calls notify the closer once and then
	 * hand focus back to the map.
	 */
	public void dismiss()
	{
		if (popupView.getParent() != null) {

			mapView.removeView(popupView);

			closer.onDismiss();

			mapView.requestFocus();
			mapView.requestFocusFromTouch();
		}
	}

	public void createListView()
	{
		// Inflated with no parent, so the layout params come entirely from delegate.layoutListView
		// below. That method must set NMapView.LayoutParams, or the cast that follows fails.
		listView = (ListView) inflater.inflate(delegate.getListLayoutId(), null);
		listView.setDivider(null);
		popupView = listView;

		final Rect rect = mapView.getMapController().getMapBounds();
		delegate.layoutListView(listView, dataSource.getSize(), rect.width(), rect.height());

		final NMapView.LayoutParams param = (NMapView.LayoutParams) listView.getLayoutParams();
		// For example, an offsetY of 40 and a height of 300 give a popupHeight of 340.
		popupHeight = param.offsetY + param.height;
	}

	public final void setListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemSelected(position);
			}
		});

		// Because createListView makes popupView the list itself, the outside-click and focus
		// dismiss handlers are attached only when popupView has been replaced by a different
		// wrapper view.
		if (popupView != listView) {

			popupView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});

			popupView.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View view, boolean focused)
				{
					if (focused) {
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * Binds rows straight from dataSource, so getCount follows the data source's current size.
	 */
	public class ItemAdapter extends BaseAdapter {
		public final LayoutInflater inflater;

		public ItemAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return dataSource.getSize();
		}

		@Override
		public Object getItem(int position)
		{
			return dataSource.getItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public class ViewHolder {
			public TextView titleView;

			public TextView subtitleView;

			public ImageView iconView;

			public ImageView arrowView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null) {
				// New row views get their child views looked up once and cached in a ViewHolder
				// stored as the tag. Recycled views reuse that holder, which keeps findViewById
				// calls out of the scroll path.
				convertView = inflater.inflate(delegate.getItemLayoutId(), null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(delegate.getTitleViewId());
				holder.subtitleView = (TextView) convertView.findViewById(delegate.getSubtitleViewId());
				holder.iconView = (ImageView) convertView.findViewById(delegate.getIconViewId());
				holder.arrowView = (ImageView) convertView.findViewById(delegate.getArrowViewId());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OverlayItemPair pair = dataSource.getItem(position);
			if (pair != null) {
				final PoiItem item = pair.getItem();

				if (item != null) {
					final String title = item.getTitle();
					holder.titleView.setText(title);

					final String subtitle = item.getSnippet();
					if (!TextUtils.isEmpty(subtitle)) {
						holder.subtitleView.setText(subtitle);
					} else {
						// An empty or null snippet is set explicitly to null so that a recycled
						// row does not keep the previous item's subtitle.
						holder.subtitleView.setText(null);
					}

					// The arrow is hidden only on the last row; with 5 items, position 4 is GONE
					// and positions 0 to 3 are VISIBLE.
					holder.arrowView.setVisibility(dataSource.getSize() == position + 1 ? View.GONE : View.VISIBLE);

					delegate.bindMarkerView(item, holder.iconView);
				}
			}

			return convertView;
		}
	}

	/**
	 * Supplies the layout and view ids used by both the list and its rows, along with sizing and
	 * icon binding, so that PopupList holds no resources of its own.
	 */
	public interface PopupDelegate
	{
		int getListLayoutId();

		int getItemLayoutId();

		int getTitleViewId();

		int getSubtitleViewId();

		int getIconViewId();

		int getArrowViewId();

		/**
		 * Receives the map bounds width and height and must set the list's layout params, which
		 * createListView reads right after this call.
		 */
		void layoutListView(ListView listView, int size, int screenWidth, int screenHeight);

		void bindMarkerView(PoiItem item, ImageView iconView);
	}
}
