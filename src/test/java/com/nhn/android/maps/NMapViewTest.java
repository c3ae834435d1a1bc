/*
 * Robolectric tests that host an NMapView in an activity on a 360 x 640 pixel screen with native
 * graphics, and check its behaviour through drawn pixels, projected offsets, zoom levels, listener
 * calls and started intents. The helpers work in layers: open builds the screen and polls with
 * waitFor until the centre tile has a bitmap, draw renders one frame into a bitmap, and touch, tap
 * and pinch feed synthetic MotionEvents straight into dispatchTouchEvent. tileColour decodes the
 * tile MapServer would serve, so a pixel at the view centre (180, 320) can be compared with it.
 * waitFor advances the main looper's clock, so posted work and animations run without a real
 * display. MapManager's refCount and lastMapData are static and outlive one screen, so a test that
 * checks them records or resets them first.
 */
package com.nhn.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.map.CalloutOverlay;
import app.map.MarkerIconProvider;
import app.map.control.MapViewController;
import app.map.control.Overlay;
import app.map.control.TileRenderer;
import app.map.loader.MapManager;
import app.map.loader.TileImage;
import app.map.loader.TileManager;
import app.maps.engine.TileRect;
import app.overlay.poi.PoiDataOverlay;
import app.overlay.poi.PoiOverlayManager;
import com.nhn.android.maps.maplib.NGeoPoint;
import overlay.PoiCollection;
import overlay.PoiItem;
import standin.MapServer;
import vn.melnonia.mariahospital.StandInTestBase;

/** The map's jobs, run through an NMapView hosted the way an app hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class NMapViewTest extends StandInTestBase {
    /**
     * Builds its own map view in onCreate and sets it as the whole content, so the map fills the
     * 360 x 640 window and the tests can reach it through the mapView field.
     */
    public static class MapActivity extends NMapActivity {
        NMapView mapView;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // The view is configured before setContentView, and it takes focus so the key and
            // trackball events the tests dispatch go to the map rather than to a focused child.
            mapView = new NMapView(this);
            mapView.setNcpClientId("test-client");
            mapView.setClickable(true);
            mapView.setFocusableInTouchMode(true);
            mapView.requestFocus();
            setContentView(mapView);
        }
    }

    /**
     * Polls up to 1000 rounds, each advancing the main looper 20 ms of fake time and sleeping 10
     * ms of real time, so a condition has about 20 s of looper time before the closing assertion
     * fails with the given message.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Rechecks after the loop, so a condition that became true on the last round still passes,
        // and one that never did fails with its description.
        assertTrue(what, done.getAsBoolean());
    }

    /** One frame, drawn at the current time as the view root would draw it. */
    public static Bitmap draw(View view) {
        // Without a fresh drawing time, time-based drawing inside the view would see a stale
        // clock. The reflection requires the view to be attached, since mAttachInfo is null
        // otherwise.
        ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // The bitmap matches the view's laid-out size, so pixel coordinates in the tests are view
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the frame as a PNG under the JVM temp directory for inspection. PNG is lossless, so
     * the quality argument has no effect.
     */
    static void save(Bitmap bitmap, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens a map screen and waits until the tile under the centre has arrived. */
    static NMapView open() throws InterruptedException {
        // setup() runs the activity through create, start, resume and visible. Each poll round
        // then draws a frame before it checks the centre tile, so the map gets frames while it
        // waits.
        NMapView map = Robolectric.buildActivity(MapActivity.class).setup().get().mapView;
        TileManager tiles = map.mapConfig;
        waitFor("centre tile loaded", () -> {
            draw(map);
            TileImage tile = tiles.getTileAt(tiles.centerTile.m, tiles.centerTile.n, false);
            return tile != null && tile.getBitmap() != null;
        });
        return map;
    }

    /** The colour of the stand-in's tile (of the map's layer) away from its name. */
    public static int tileColour(int zoom, int column, int row) throws IOException {
        // Reads the tile for the first layer and samples pixel (128, 128), the middle of a
        // 256-pixel tile, which is what the view centre should show when the centre tile is drawn
        // at scale 1.
        BufferedImage tile = ImageIO.read(new ByteArrayInputStream(MapServer.drawTile(MapServer.LAYERS[0], zoom, column, row)));
        return tile.getRGB(128, 128);
    }

    /**
     * The metaState is 0, and the caller supplies the down time so that every event of one gesture
     * shares it.
     */
    public static void touch(NMapView map, int action, long down, long at, float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * The down and up events share one point and are 50 ms apart. Idling the looper afterwards
     * runs any click or selection work the view posted.
     */
    public static void tap(NMapView map, int x, int y) {
        long t = SystemClock.uptimeMillis();
        touch(map, MotionEvent.ACTION_DOWN, t, t, x, y);
        touch(map, MotionEvent.ACTION_UP, t, t + 50, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NGeoPoint centre(NMapView map) {
        return map.getMapController().getCenterGeo();
    }

    @Test
    public void showsTilesAndAMarkerWithItsCallout() throws Exception {
        // The reference count before the screen exists is the baseline the screen must return to
        // once destroyed.
        int attached = MapManager.getInstance().refCount;
        // Cleared so the wait below only passes on a version document fetched for this screen.
        MapManager.lastMapData = null;
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class).setup();
        NMapView map = screen.get().mapView;
        TileManager tiles = map.mapConfig;
        // The tile hosts come from the version document.
        waitFor("version document", () -> MapManager.lastMapData != null);
        assertTrue(MapManager.lastMapData.urls.tileUrl.startsWith("http://gateway.api.example/onetile/256/2.0,"));
        waitFor("centre tile loaded", () -> {
            draw(map);
            TileImage tile = tiles.getTileAt(tiles.centerTile.m, tiles.centerTile.n, false);
            return tile != null && tile.getBitmap() != null;
        });
        int tileColour = tileColour(tiles.getZoomLevel(), tiles.centerTile.m, tiles.centerTile.n);
        // The centre pixel (180, 320) must show the centre tile's own colour, so the tile is drawn
        // unscaled and placed under the view centre.
        assertEquals(tileColour, draw(map).getPixel(180, 320));

        // A branch marker at the centre, as the branch screen puts it, then a tap on it.
        MarkerIconProvider icons = new MarkerIconProvider(screen.get());
        PoiCollection poi = new PoiCollection(1, icons);
        NGeoPoint centre = centre(map);
        // addItem takes latitude (n) before longitude (m), so the marker sits exactly at the map
        // centre.
        poi.addItem(centre.n, centre.m, "Branch", 0x102, 0);
        PoiOverlayManager overlays = new PoiOverlayManager(screen.get(), map, icons);
        overlays.setCalloutFactory((parent, item, bounds) -> new CalloutOverlay(parent, item, bounds, icons));
        PoiDataOverlay markers = overlays.createPoiDataOverlay(poi, null);
        PoiItem[] picked = new PoiItem[1];
        markers.setStateListener(new PoiDataOverlay.OnItemStateListener() {
            public void onItemSelected(PoiDataOverlay o, PoiItem item) { picked[0] = item; }
            public void onItemDeselected(PoiDataOverlay o, PoiItem item) { }
        });
        // The marker's pixel is sampled 10 px above its point at (180, 310), where the icon is
        // drawn rather than the tile, as the next assertion checks.
        int pin = draw(map).getPixel(180, 310);
        assertNotEquals(tileColour, pin);
        // Tapping the pin selects it. That must open a CalloutOverlay through the factory above
        // and change the pin's drawn look.
        tap(map, 180, 310);
        assertTrue(overlays.callout instanceof CalloutOverlay);
        Bitmap shot = draw(map);
        save(shot, "map-marker-callout.png");
        assertNotEquals("selected pin", pin, shot.getPixel(180, 310));
        RectF balloon = overlays.callout.hitArea;
        // A tap in the middle of the callout's hit area must reach the state listener with the
        // marker's item.
        tap(map, (int) balloon.centerX(), (int) balloon.centerY());
        assertEquals("Branch", picked[0].getTitle());

        // As the branch screen does next: fit the map to the markers, then draw it twice as large.
        markers.zoomToItems(0);
        // Fitting to a single marker is expected to settle on zoom level 14.
        assertEquals(14, tiles.getZoomLevel());
        assertTrue(map.zoomByFactor(2.0f));
        // Doubling the scale is done by fetching tiles at 512 pixels rather than stretching
        // 256-pixel ones, so the wait is for a centre tile exactly 512 wide.
        waitFor("tiles at double size", () -> {
            draw(map);
            TileImage tile = tiles.getTileAt(tiles.centerTile.m, tiles.centerTile.n, false);
            return tile != null && tile.getBitmap() != null && tile.getBitmap().getWidth() == 512;
        });
        save(draw(map), "map-branch.png");

        screen.pause().stop().destroy();
        // Back to the baseline count, so destroying the screen released exactly the reference its
        // map took.
        assertEquals(attached, MapManager.getInstance().refCount);
    }

    @Test
    public void dragPansTheMapAndTellsTheListeners() throws Exception {
        NMapView map = open();
        List<String> calls = new ArrayList<>();
        map.setOnMapStateChangeListener(new NMapView.MapStateListener() {
            public void onCenterChanged(NMapView v, NGeoPoint p) { calls.add("centre"); }
            public void onAnimationEnd(NMapView v, int type, int state) { calls.add("animation"); }
            public void onZoomLevelChanged(NMapView v, int level) { calls.add("zoom " + level); }
            // Each callback records a label. Only "centre" among these is asserted below,
            // alongside the touch callbacks.
            public void onMapInitialized(NMapView v) { calls.add("moved"); }
            public void onStatusChanged(NMapView v, model.StatusInfo s) { calls.add("status"); }
        });
        map.setOnMapViewTouchEventListener(new NMapView.MapViewTouchListener() {
            public void onTouchUp(NMapView v, MotionEvent e) { calls.add("up"); }
            public void onMapIdle(NMapView v) { }
            public void onTouchDown(NMapView v, MotionEvent e) { calls.add("down"); }
            public void onTouchDrag(NMapView v, MotionEvent a, MotionEvent b) { calls.add("drag"); }
            public void onLongPress(NMapView v, MotionEvent e) { }
            public void onDoubleTap(NMapView v, MotionEvent e) { }
        });
        NGeoPoint before = centre(map);
        long t = SystemClock.uptimeMillis();
        // The drag starts at (100, 100) and takes ten 10 ms steps of (+20, +10), ending at (300,
        // 200): 200 px right and 100 px down in total.
        touch(map, MotionEvent.ACTION_DOWN, t, t, 100, 100);
        for (int i = 1; i <= 10; i++) {
            touch(map, MotionEvent.ACTION_MOVE, t, t + 10 * i, 100 + 20 * i, 100 + 10 * i);
        }
        touch(map, MotionEvent.ACTION_UP, t, t + 120, 300, 200);
        NGeoPoint after = centre(map);
        // The finger went right and down, so the map shows what lies west and north.
        assertTrue(after.m < before.m && after.n > before.n);
        // The old centre must now lie 200 px right of the view centre, within 2 px, so the map
        // followed the finger one pixel for one pixel with no extra fling.
        assertEquals(200, map.getMapProjection().toPixels(before, null, true).x - 180, 2);
        assertTrue(calls.toString(), calls.contains("down") && calls.contains("drag") && calls.contains("up") && calls.contains("centre"));
    }

    @Test
    public void doubleTapPinchAndZoomButtonsZoom() throws Exception {
        NMapView map = open();
        MapViewController controller = map.getMapController();
        // Starts from a known level so each gesture below can be checked as a single step up or
        // down.
        controller.setZoom(10);
        long t = SystemClock.uptimeMillis();
        // Two taps at the centre 100 ms apart, each 40 ms long, form a double tap that should zoom
        // in one level to 11.
        touch(map, MotionEvent.ACTION_DOWN, t, t, 180, 320);
        touch(map, MotionEvent.ACTION_UP, t, t + 40, 180, 320);
        touch(map, MotionEvent.ACTION_DOWN, t + 100, t + 100, 180, 320);
        touch(map, MotionEvent.ACTION_UP, t + 100, t + 140, 180, 320);
        waitFor("double tap zoomed in", () -> draw(map) != null && controller.getCurrentLevel() == 11 && !controller.isZoomAnimating());

        // Spreading two fingers from 180 to 340 px apart should zoom in one more level, to 12.
        pinch(map, 180, 340);
        waitFor("pinch zoomed in", () -> draw(map) != null && controller.getCurrentLevel() == 12 && !controller.isZoomAnimating());

        map.setBuiltInZoomControls(true, null);
        // The built-in controls view is taken from the zoom controller, and its first child is
        // pressed, which should zoom out one level back to 11.
        ViewGroup buttons = (ViewGroup) map.getMapZoomController().getZoomControlsView(null);
        buttons.getChildAt(0).performClick();
        waitFor("zoom-out button", () -> draw(map) != null && controller.getCurrentLevel() == 11 && !controller.isZoomAnimating());
    }

    @Test
    public void arrowKeysAndTrackballPan() throws Exception {
        NMapView map = open();
        NGeoPoint start = centre(map);
        // Holding left for five frames should pan one step per frame. The assertion below expects
        // 5 x 6 = 30 px, with the old centre 30 px right of the view centre and latitude
        // unchanged.
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        for (int i = 0; i < 5; i++) {
            draw(map);
        }
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        NGeoPoint west = centre(map);
        assertEquals(start.n, west.n, 1e-4);
        assertEquals(5 * 6, map.getMapProjection().toPixels(start, null, true).x - 180, 2);

        long t = SystemClock.uptimeMillis();
        // A trackball move of -0.5 on y should put the previous centre 20 px below the view
        // centre, so the map moved north by 40 px per trackball unit.
        map.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, -0.5f, 0));
        assertEquals(20, map.getMapProjection().toPixels(west, null, true).y - 320, 2);
    }

    @Test
    public void animatesMovesAndZoomsToARect() throws Exception {
        NMapView map = open();
        MapViewController controller = map.getMapController();
        // NGeoPoint takes longitude (m) then latitude (n), so this is longitude 127.0, latitude
        // 37.5.
        NGeoPoint target = new NGeoPoint(127.0, 37.5);
        boolean[] ended = new boolean[1];
        // The callback only runs when the animation ends, and the waits draw frames so the
        // animation can advance.
        controller.animateTo(target, () -> ended[0] = true);
        waitFor("animation ended", () -> draw(map) != null && ended[0]);
        assertEquals(target.m, centre(map).m, 1e-4);
        assertEquals(target.n, centre(map).n, 1e-4);

        controller.setCenterGeo(new NGeoPoint(126.9, 37.6));
        assertEquals(126.9, centre(map).m, 1e-4);

        // Half a degree each way is about 44 x 55 km: 172 x 215 pixels at zoom 4, twice that at 5.
        controller.zoomToRect(new Rect(126_500_000, 37_800_000, 127_000_000, 37_300_000));
        assertEquals(4, controller.getCurrentLevel());
        Point corner = map.getMapProjection().toPixels(new NGeoPoint(126.5, 37.8), null, true);
        // The north-west corner must project inside the view, with no negative coordinate, so the
        // fitted rect is not clipped at that edge.
        assertTrue(corner.x >= 0 && corner.y >= 0);
    }

    @Test
    public void autoRotationTurnsTheMap() throws Exception {
        NMapView map = open();
        Bitmap upright = draw(map);
        // Rotation only takes effect with auto-rotation on, and the angle is set directly.
        // getRoateAngle must report it back unchanged.
        map.setAutoRotateEnabled(true, false);
        map.setRotateAngle(30);
        Bitmap turned = draw(map);
        save(turned, "map-rotated.png");
        assertEquals(30, map.getRoateAngle(), 0);
        int changed = 0;
        // Samples 90 pixels along row 100. Any difference from the upright frame shows the rotated
        // frame was drawn differently.
        for (int x = 0; x < 360; x += 4) {
            changed += upright.getPixel(x, 100) != turned.getPixel(x, 100) ? 1 : 0;
        }
        assertTrue(changed > 0);
    }

    @Test
    public void launchButtonOpensTheMapAppOrTheStore() throws Exception {
        NMapView map = open();
        // The launch button only exists once the app control is enabled and the logo view is
        // added, and it must be a direct child of the map.
        map.setBuiltInAppControl(true);
        map.addLogoView();
        android.view.View button = map.getMapLibrary().getLaunchButton();
        assertEquals(map, button.getParent());

        // With no map app able to handle the link, a click shows a dialog whose positive button
        // opens the app's store page.
        button.performClick();
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = (Activity) map.getContext();
        assertEquals("market://details?id=com.nhn.android.nmap", shadowOf(screen).getNextStartedActivity().getDataString());

        ComponentName mapApp = new ComponentName("com.nhn.android.nmap", "com.nhn.android.nmap.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("navermaps");
        // Registering an activity for the app's link scheme with VIEW, DEFAULT and BROWSABLE makes
        // the next click open the app directly, with the map position in the link.
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(mapApp);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(mapApp, links);
        button.performClick();
        String uri = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("navermaps://?version=3&menu=location2&lng="));
    }

    @Test
    public void redrawsWhenTheNetworkComesBack() throws Exception {
        NMapView map = open();
        TileManager tiles = map.mapConfig;
        TileImage failed = tiles.getTileAt(tiles.centerTile.m, tiles.centerTile.n, false);
        // The tile is forced into a state the network-change handling should react to. The
        // invalidation flag is cleared so only the broadcast's effect is measured.
        failed.setState(8);
        shadowOf(map).clearWasInvalidated();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi connectivity broadcast must make the map invalidate and reload the
        // forced tile until it is complete.
        map.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(map).wasInvalidated());
        waitFor("failed tile loaded again", () -> draw(map) != null && tiles.getTile(failed.getKey()).isComplete());
    }

    /** Two fingers move apart around the view centre, from one spread to another. */
    static void pinch(NMapView map, int from, int to) {
        long t = SystemClock.uptimeMillis();
        // The second pointer gets id 1, which the pointer-down and pointer-up actions below
        // address through pointer index 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        int steps = 8;
        // Steps 0..8 interpolate the spread, and step 9 repeats the final spread as the
        // pointer-up. With from=180 and to=340, the half spread goes 90, 130 at step 4, then 170,
        // so the fingers end at x=10 and x=350.
        for (int i = 0; i <= steps + 1; i++) {
            int half = (from + (to - from) * Math.min(i, steps) / steps) / 2;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 180 - half; at[1].x = 180 + half; at[0].y = at[1].y = 320;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i > steps ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The first finger goes down alone before the second joins at step 0, matching the
            // order of a real two-finger touch.
            if (i == 0) {
                touch(map, MotionEvent.ACTION_DOWN, t, t, at[0].x, at[0].y);
            }
            // Each two-pointer event is 20 ms after the last and offset by 10 ms. Precision is 1
            // and the other flags are 0.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 10, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // After the second finger lifts at step 9, the first lifts 40 ms later at its final x,
        // which is 180 - to / 2.
        touch(map, MotionEvent.ACTION_UP, t, t + 20 * steps + 60, 180 - to / 2, 320);
    }

    @Test
    public void aChildInflatedIntoTheMapIsCentred() throws Exception {
        NMapView map = open();
        // Inflating with the map as parent gives the child layout params from the map without
        // attaching it. addView then attaches it.
        View label = LayoutInflater.from(map.getContext()).inflate(android.R.layout.simple_list_item_1, map, false);
        map.addView(label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        draw(map);
        // The child's top must equal half the leftover height, so the map lays out this child
        // vertically centred.
        assertEquals((map.getHeight() - label.getHeight()) / 2, label.getTop());
    }

    @Test
    public void anOffscreenBitmapThatCannotBeHadLeavesTheMapDrawnDirectly() throws Exception {
        NMapView map = open();
        // A focusable overlay is added before the first accelerated draw below, and that draw must
        // then go through offscreenBitmap.
        Overlay active = new Overlay() { };
        active.focusable = true;
        map.getOverlays().add(active);
        int[] size = {360, 640};
        Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // The canvas reports hardware acceleration and a size read from the array, so the size can
        // be changed between draws while drawing still lands in the 360 x 640 bitmap.
        Canvas accelerated = new Canvas(screen) {
            public boolean isHardwareAccelerated() { return true; }
            public int getWidth() { return size[0]; }
            public int getHeight() { return size[1]; }
        };
        map.draw(accelerated);
        assertTrue(map.offscreenBitmap != null);
        // A canvas so large that neither bitmap config can be allocated for it.
        size[0] = size[1] = 1 << 20;
        map.draw(accelerated);
        // After the allocation fails, no offscreen bitmap is kept, and the centre pixel must still
        // show the tile colour, drawn directly onto the canvas.
        assertNull(map.offscreenBitmap);
        TileManager tiles = map.mapConfig;
        assertEquals(tileColour(tiles.getZoomLevel(), tiles.centerTile.m, tiles.centerTile.n), screen.getPixel(180, 320));
    }

    @Test
    public void aDraggableMarkerFollowsTheFinger() throws Exception {
        NMapView map = open();
        MarkerIconProvider icons = new MarkerIconProvider(map.getContext());
        PoiCollection poi = new PoiCollection(1, icons);
        NGeoPoint centre = centre(map);
        // The last argument differs from the other markers, which are added with 0. With it the
        // pin is expected to move with a drag instead of the map panning.
        PoiItem pin = poi.addItem(centre.n, centre.m, "Branch", 0x102, 0x08);
        new PoiOverlayManager(map.getContext(), map, icons).createPoiDataOverlay(poi, null);
        draw(map);
        long t = SystemClock.uptimeMillis();
        // Pressing at the pin's icon and moving 40 px right must move the pin 40 px right while
        // the map centre stays put, within 1e-6 degrees.
        touch(map, MotionEvent.ACTION_DOWN, t, t, 180, 310);
        touch(map, MotionEvent.ACTION_MOVE, t, t + 50, 220, 310);
        touch(map, MotionEvent.ACTION_UP, t, t + 100, 220, 310);
        assertEquals(40, map.getMapProjection().toPixels(pin.getGeoPoint(), null, true).x - 180, 2);
        assertEquals(centre.m, centre(map).m, 1e-6);
    }

    @Test
    public void aFlingCarriesTheMapOnAfterTheFingerLifts() throws Exception {
        NMapView map = open();
        long t = SystemClock.uptimeMillis();
        touch(map, MotionEvent.ACTION_DOWN, t, t, 160, 320);
        // Twenty moves of 2 px every 10 ms give a steady 200 px per second to the right before the
        // finger lifts at x = 200.
        for (int i = 1; i <= 20; i++) {
            touch(map, MotionEvent.ACTION_MOVE, t, t + 10 * i, 160 + 2 * i, 320);
        }
        touch(map, MotionEvent.ACTION_UP, t, t + 210, 200, 320);
        NGeoPoint lifted = centre(map);
        waitFor("fling ended", () -> {
            // computeScroll is called by hand because nothing else advances the scroller between
            // polls. The wait ends when the gesture detector stops scrolling.
            map.computeScroll();
            return !map.getMapGestureDetector().isScrolling();
        });
        // The finger went right, so the map goes on west after it lifts.
        assertTrue(centre(map).m < lifted.m);
    }

    /** A map screen whose map view is not in place yet. */
    public static class EmptyMapActivity extends NMapActivity {
    }

    @Test
    public void aMapScreenPausesBeforeItsMapViewIsSet() {
        // The screen never sets a map view, so its pause, resume, stop and destroy must cope with
        // there being none.
        ActivityController<EmptyMapActivity> screen = Robolectric.buildActivity(EmptyMapActivity.class).setup();
        screen.pause().resume().pause().stop().destroy();
    }

    @Test
    public void mapAppLinkWritesDecimalPointsInEveryLocale() throws Exception {
        NMapView map = open();
        NGeoPoint centre = centre(map);
        Locale locale = Locale.getDefault();
        // In the German locale %f writes a decimal comma. The link must still contain US-format
        // numbers, and the finally block restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            String uri = map.getMapLibrary().buildNaverMapUri();
            assertTrue(uri, uri.contains(String.format(Locale.US, "&lng=%f&lat=%f&", centre.m, centre.n)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theZoomSnapshotGoesOnceTilesCoverMostOfTheView() throws Exception {
        NMapView map = open();
        TileManager tiles = map.mapConfig;
        TileRect view = new TileRect();
        view.setSize(map.getWidth(), map.getHeight());
        TileImage corner = null;
        int least = Integer.MAX_VALUE;
        // Scans every tile between the first and last visible indices to find the one that
        // overlaps the view least while still overlapping it.
        for (int x = tiles.getFirstTile().m; x <= tiles.getLastTile().m; x++) {
            for (int y = tiles.getFirstTile().n; y <= tiles.getLastTile().n; y++) {
                TileImage tile = tiles.getTileAt(x, y, true);
                if (tile == null) continue;
                // Every tile on screen has its image, as a finished load leaves it.
                if (tile.getBitmap() == null) {
                    tile.setBitmap(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
                    tile.setState(7);
                }
                TileRect at = new TileRect();
                map.getMapProjection().fillTile(tile, at, new RectF());
                // Overlap is measured in pixels against a view-sized TileRect at the origin, using
                // the tile's projected rect.
                int seen = view.overlapArea(at);
                if (seen > 0 && seen < least) {
                    least = seen;
                    corner = tile;
                }
            }
        }
        // The tile with the least of it on screen is loading again: real tiles cover most of the view.
        assertTrue(least < map.getWidth() * map.getHeight() / 5);
        corner.setState(2);
        draw(map);
        TileRenderer renderer = map.getMapTileRenderer();
        // The snapshot must be accepted first. After the next draw the renderer must have dropped
        // it, because the loaded tiles cover most of the view.
        assertTrue(renderer.updateCache(map.getWidth(), map.getHeight(), Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        draw(map);
        assertNull(renderer.cachedBitmap);
    }

    @Test
    public void clearingOrReloadingTheMarkersDropsTheSelection() throws Exception {
        NMapView map = open();
        Activity screen = (Activity) map.getContext();
        MarkerIconProvider icons = new MarkerIconProvider(screen);
        PoiCollection poi = new PoiCollection(2, icons);
        NGeoPoint centre = centre(map);
        poi.addItem(centre.n, centre.m, "First", 0x102, 0);
        // The second marker is 0.001 degrees north, so it does not cover the first marker's pixel
        // at (180, 310).
        poi.addItem(centre.n + 0.001, centre.m, "Second", 0x102, 0);
        PoiOverlayManager overlays = new PoiOverlayManager(screen, map, icons);
        // A factory returning null leaves selection without a callout, so the pixel at (180, 310)
        // reflects only the pin's own look.
        overlays.setCalloutFactory((parent, item, bounds) -> null);
        PoiDataOverlay markers = overlays.createPoiDataOverlay(poi, null);
        int pin = draw(map).getPixel(180, 310);
        // Selecting changes the first pin's pixel, and selecting null must restore its unselected
        // pixel.
        markers.selectItem(markers.getItem(0));
        int selected = draw(map).getPixel(180, 310);
        assertNotEquals(pin, selected);
        markers.selectItem(null);
        assertEquals("cleared", pin, draw(map).getPixel(180, 310));

        // The second marker is selected, then the markers are reloaded without it.
        markers.selectItem(markers.getItem(1));
        // The selected item is removed from the collection's list and the overlay state is reset.
        // Selecting the first item afterwards must then give it the same selected look as before.
        poi.items.remove(1);
        markers.resetState();
        markers.selectItem(markers.getItem(0));
        assertEquals("selected after the reload", selected, draw(map).getPixel(180, 310));
    }
}
