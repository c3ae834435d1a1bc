/*
 * Holds the shared state that ties one map view to the tile manager singleton and to the
 * MapManager singleton over the host's lifecycle. prepare (or ensureManager) must run before
 * setMapView, because setMapView hands mapModel to the view and sets MapManager's active manager
 * as the model's listener. updateTiles then gives the view's tile renderer to the model and, once
 * attached, starts MapManager with the view's client id. handler sends messages back into
 * MapManager. onResume and onPause start and stop the view's controller and add and remove a
 * connectivity receiver.
 */
package app.map.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import app.map.loader.MapManager;
import app.map.loader.TileImage;
import app.map.loader.TileManager;
import app.map.loader.ImageRequest;
import com.nhn.android.maps.NMapActivity;
import com.nhn.android.maps.NMapView;

/**
 * 지도 내부 동작에 필요한 컨텍스트를 관리합니다.
 */
public class MapViewContext {

	public TileManager mapModel;

	public NMapView mapView;

	public NMapActivity.MapEventListener attachListener;

	public ImageRequest.Listener requestListener;

	public final Context context;

	public boolean initialized = false;

	public boolean resumed = false;

	public int networkType;

	public boolean receiverRegistered = false;

	/**
	 * Passes every message to the MapManager singleton, together with this handler, the current
	 * mapView and attachListener.
	 */
	public final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return MapManager.getInstance().handleMessage(msg, handler, mapView, attachListener);
		}
	});

	public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}

			// Tracks one network type. A connection of a new type stores that type and redraws if
			// idle, a repeat of the stored type is ignored, and losing the stored type resets it
			// to -1. Example: with networkType -1, connecting type T stores T and redraws, and a
			// second broadcast for T does nothing.
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			int type = networkInfo.getType();

			if (networkInfo.isConnected()) {
				if (networkType == type) {
					return;
				}

				networkType = type;
				mapView.getMapController().redrawIfIdle();
			} else {
				if (networkType == type) {
					networkType = -1;
				}
			}
		}
	};

	public MapViewContext(Context context) {
		this.context = context;

		if (context == null) {
			throw new IllegalArgumentException("NMapViewContext can only be created with an instances of Context.");
		}
	}

	public final void ensureManager() {
		if (mapModel == null) {
			mapModel = TileManager.getInstance();
		}
		refreshManager();
	}

	public final void releaseManager() {
		if (mapModel == null) {
			return;
		}

		// releaseOne runs whenever a model exists. The MapManager release and the listener
		// clearing run only if setMapView set requestListener.
		mapModel.releaseOne();

		if (requestListener != null) {
			attachListener = null;
			MapManager.getInstance().release(mapView);
			requestListener = null;
		}
	}

	public final boolean isAttachAvailable() {
		try {
			Class.forName("com.nhn.android.nmapattach.main.NMapAttachManager");
		} catch (ClassNotFoundException e) {
			return false;
		}

		return true;
	}

	public void refreshManager() {
		if (mapModel != null) {
			mapModel.initZoomRange();
			mapModel.setArea(null, null, 0);
		}
	}

	public void prepare() {
		// ARGB_8888 타일을 쓰는 경우 창의 픽셀 포맷도 맞춘다
		if (TileImage.defaultConfig == Bitmap.Config.ARGB_8888) {
			if (context instanceof Activity) {
				((Activity) context).getWindow().setFormat(PixelFormat.RGBA_8888);
			}
		}

		// Runs after the window format change. It gives mapModel a value before setMapView calls
		// setListener and setup on it.
		ensureManager();
	}

	public void release() {
		releaseManager();
	}

	/**
	 * Removes the receiver that onResume registers, when it did. Clearing networkType makes the
	 * first connection after resuming redraw.
	 */
	public void onPause() {
		if (mapView != null) {
			mapView.stopMapController();
		}

		if (receiverRegistered) {
			context.unregisterReceiver(connectivityReceiver);
			receiverRegistered = false;
		}

		networkType = -1;
	}

	public void onResume() {
		if (mapView == null) {
			return;
		}

		mapView.startMapController();
		mapView.getMapController().redrawIfIdle();

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Because of the early return above, no receiver is registered without a view, and onPause
		// checks receiverRegistered before it unregisters.
		context.registerReceiver(connectivityReceiver, filter);
		receiverRegistered = true;
	}

	public void updateTiles() {
		if (mapView == null) {
			return;
		}
		mapModel.setOverlay(mapView.getMapTileRenderer());
		if (mapView.getMapProjection().isReady()) {
			mapView.getMapTileRenderer().refresh(true);
		}

		if (initialized) {
			mapView.refreshMapLibrary();

			if (mapView.getNcpClientId() != null) {
				// resumed is false on the first call after setMapView attaches and true on later
				// calls, so init can tell a fresh attach from a repeat.
				MapManager.getInstance().init(mapView.getNcpClientId(), handler, mapView, resumed);
			}

			resumed = true;
		}
	}

	public void flushTiles() {
		if (mapModel != null && mapView != null) {
			mapModel.clearOverlay(mapView.getMapTileRenderer());
		}
	}

	public void setMapView(NMapView mapView) {
		this.mapView = mapView;

		// Attaches only while no listener is set or the listener is a MapManager; only then is
		// initialized set and resumed cleared.
		if (requestListener == null || requestListener instanceof MapManager) {
			MapManager.getInstance().attach(context.getApplicationContext(), this.mapView);
			requestListener = MapManager.getInstance().getActiveManager();
			mapModel.setListener(requestListener);

			initialized = true;
			resumed = false;
		}

		this.mapView.setup(mapModel);

		if (initialized) {
			this.mapView.updateBlankTile();

			if (!isAttachAvailable()) {
				this.mapView.addLogoView();
			}
		}
	}
}
