/*
 * Exercises the map engine's tile loading, tile cache, session pool, address and tile
 * configuration lookups, marker popups, HTTP sender, projection and document parsing against a
 * test server, under Robolectric with native graphics. Most tests first call engine, which
 * initializes the shared DataManager singleton once, then hand ImageRequest objects to a listener
 * such as TileServiceManager and poll the Received callback until it records a status.
 * DataManager, TileServiceManager, MapManager.useNewMode and the ServerConfig debug flag all
 * outlive a test, so a test that changes a static flag restores it in finally. Tile bodies are
 * compared with MapServer.drawTile for the layer, zoom and tile numbers that TILE names.
 */
package app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.data.CacheDbHelper;
import app.data.DataManager;
import app.data.DataQueue;
import app.data.DbAdapter;
import app.data.HttpDispatcher;
import app.data.HttpSender;
import app.data.NetSession;
import app.data.ServerConfig;
import app.data.SessionPool;
import app.map.control.MapViewContext;
import app.map.loader.ImageRequest;
import app.map.loader.ImageUtils;
import app.map.loader.MapManager;
import app.map.loader.TileDataProvider;
import app.map.loader.TileManager;
import app.map.tiledata.DocumentLoader;
import app.map.tiledata.MapRequest;
import app.map.tiledata.MapTileCache;
import app.map.tiledata.TileCacheChecker;
import app.map.tiledata.TileCacheFactory;
import app.map.tiledata.TileServiceManager;
import app.maps.engine.GeoConverter;
import app.overlay.poi.OverlayItemList;
import app.overlay.poi.OverlayLayouter;
import app.overlay.poi.PoiDataOverlay;
import app.overlay.poi.PoiOverlayManager;
import app.overlay.poi.PopupList;
import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.NMapViewTest;
import com.nhn.android.maps.maplib.NGPoint;
import com.nhn.android.maps.maplib.NGeoPoint;
import model.AddressInfo;
import model.ExtendedResult;
import overlay.PoiCollection;
import overlay.PoiItem;
import standin.MapServer;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;

/** The engine parts that an app can call but the branch screen does not, and the rules below them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class MapEngineTest extends StandInTestBase {
    static final String HOST = "http://gateway.api.example";
    /**
     * The path carries the layer, zoom 10 and three dash-joined pairs; the last pair, 843 and 741,
     * matches the drawTile arguments used to check the body.
     */
    static final String TILE = HOST + "/tile/256/bl_vc_hb/10/00000-00000/00013-00011/00843-00741.png";

    /** What reached an image request: the body and the status. */
    static final class Received implements ImageRequest.StreamCallback {
        /**
         * body is written before status, and both are volatile, so a test thread that sees the new
         * status also sees the body written by the engine's thread.
         */
        volatile byte[] body;
        /**
         * Stays -1 until onStreamReady runs, so polling for any other value waits for the reply.
         */
        volatile int status = -1;

        public void onStreamReady(InputStream stream, int length, ImageRequest request, int status) {
            try {
                body = stream == null ? null : stream.readAllBytes();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            this.status = status;
        }
    }

    /**
     * Hands the request straight to the listener and polls until a status arrives; the key
     * identifies the request, as hashKey and the cache's loadTile use it, so tests pass distinct
     * keys.
     */
    static Received load(ImageRequest.Listener loader, String url, int key) throws InterruptedException {
        Received received = new Received();
        loader.onRequestAdded(new ImageRequest(url, 0, key, 1, received));
        NMapViewTest.waitFor("reply to " + url, () -> received.status != -1);
        return received;
    }

    static DataManager engine(Context context) {
        DataManager data = DataManager.getInstance();
        // Initializes only the first time; no cache factory is passed, so tiles are not cached
        // unless a test initializes again with one, as tileCacheSavesAndServesATile does.
        if (data.isNotInitialized()) {
            data.init(context, TileCacheChecker.getInstance(), null, false);
        }
        return data;
    }

    @Test
    public void tileClientReadsLengthChunkedAndGzipBodies() throws Exception {
        engine(Robolectric.buildActivity(Activity.class).get());
        byte[] png = MapServer.drawTile("bl_vc_hb", 10, 843, 741);
        // The empty framing fetches the tile as is; the other two select chunked and
        // gzip-compressed framing, and the body must match png byte for byte each time.
        for (String framing : new String[] {"", "?framing=chunked", "?framing=gzip"}) {
            // framing.hashCode() gives each of the three urls a distinct key.
            Received tile = load(TileServiceManager.getInstance(), TILE + framing, framing.hashCode());
            // 1030 is the status a delivered tile reports throughout these tests.
            assertEquals(1030, tile.status);
            assertArrayEquals(framing, png, tile.body);
        }
        // A path the server has no route for reports 1025 instead.
        assertEquals(1025, load(TileServiceManager.getInstance(), HOST + "/none", 1).status);
    }

    @Test
    public void tileClientAsksForTheRootAndFailsAKeyThatIsNoUrl() throws Exception {
        engine(Robolectric.buildActivity(Activity.class).get());
        // A route on the root that echoes the requested path, so the url without a path must
        // arrive as the path /.
        server.route("rts1.tile.example", "/", request -> StandInServer.Reply.text(200, "text/plain", "path " + request.path));
        Received root = load(TileServiceManager.getInstance(), "http://rts1.tile.example", 3);
        assertEquals(1030, root.status);
        assertEquals("path /", new String(root.body, StandardCharsets.UTF_8));
        // a tile path without its host: its request alone fails, and the next tile still loads
        assertEquals(1031, load(TileServiceManager.getInstance(), "12/00001-00000/00023-00010/01500-00700.png", 4).status);
        // Status 1030 for the next tile shows the failed request left the client working.
        assertEquals(1030, load(TileServiceManager.getInstance(), TILE, 5).status);
    }

    /** A tile route that answers only after the given time, counting down asked and answered. */
    static void slowTiles(String host, long millis, CountDownLatch asked, CountDownLatch answered) {
        // Runs on the server's thread: asked tells the test the request is in flight, the sleep
        // holds the reply open, and answered counts down just before the reply is returned.
        server.route(host, "/", request -> {
            asked.countDown();
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes an IOException, which the route is allowed to
                // throw.
                throw new IOException(e);
            }
            answered.countDown();
            return StandInServer.Reply.of(200, "image/png", MapServer.drawTile("bl_vc_hb", 10, 843, 741));
        });
    }

    static MapRequest tileRequest(String url, int key, Received received) {
        // The same request type 8 is given to createRequest and setRequestFrom, as
        // aTileRequestIsCancelledByItsTileId also builds it.
        MapRequest fetch = MapRequest.createRequest(8);
        fetch.setRequestFrom(8, new ImageRequest(url, 0, key, 1, received));
        return fetch;
    }

    @Test
    public void aTileDroppedWhileItLoadsIsNotReported() throws Exception {
        engine(Robolectric.buildActivity(Activity.class).get());
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // The 1.5 second route leaves time to cancel after the request reached the server but
        // before the reply.
        slowTiles("rts2.tile.example", 1500, asked, answered);
        Received dropped = new Received();
        TileServiceManager.getInstance().onRequestAdded(new ImageRequest("http://rts2.tile.example/t.png", 0, 6, 1, dropped));
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        // as TileManager.cancelRequest does for a requested tile that left the view
        TileServiceManager.getInstance().onStatusChanged(ImageRequest.hashKey(0, 6), true);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // Half a second past the reply gives a late delivery time to reach dropped; a status still
        // at -1 shows the callback never ran.
        Thread.sleep(500);
        assertEquals(-1, dropped.status);
    }

    @Test
    public void aTileFromAnUnknownHostFailsWithoutTheOthers() throws Exception {
        engine(Robolectric.buildActivity(Activity.class).get());
        CountDownLatch asked = new CountDownLatch(1);
        // A 3.5 second route keeps the first request in flight while the unknown host's request is
        // queued behind it on the same dispatcher.
        slowTiles("rts3.tile.example", 3500, asked, new CountDownLatch(1));
        DataQueue queue = new DataQueue("test");
        HttpDispatcher worker = new HttpDispatcher(queue);
        worker.start();
        try {
            Received slow = new Received();
            queue.offer(tileRequest("http://rts3.tile.example/t.png", 8, slow));
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            Received unknown = new Received();
            queue.offer(tileRequest("http://unknown.tile.example/t.png", 9, unknown));
            NMapViewTest.waitFor("unknown host failed", () -> unknown.status != -1);
            // The unknown host reports 1029, and the slow tile still arrives with 1030 afterwards.
            assertEquals(1029, unknown.status);
            NMapViewTest.waitFor("slow tile", () -> slow.status != -1);
            assertEquals(1030, slow.status);
        } finally {
            // The item is offered after quit, so a worker waiting on the queue has something to
            // take.
            worker.quit();
            queue.offer("stop");
        }
    }

    @Test
    public void aSessionAskedForWhileAllAreOutWaitsForARelease() throws Exception {
        // A pool of one session, so a second acquire cannot return until the first session is
        // released.
        SessionPool pool = new SessionPool(1);
        NetSession only = pool.acquire();
        NetSession[] next = new NetSession[1];
        Thread waiting = new Thread(() -> next[0] = pool.acquire());
        waiting.start();
        // WAITING shows acquire has blocked; the isAlive check also ends the poll if the thread
        // already finished, leaving assertSame to report it.
        NMapViewTest.waitFor("acquire waits", () -> waiting.getState() == Thread.State.WAITING || !waiting.isAlive());
        pool.release(only);
        // The join is bounded, so a pool that never hands the session over fails on assertSame
        // instead of hanging the test.
        waiting.join(5000);
        // The waiter receives the very instance that was released.
        assertSame(only, next[0]);
    }

    @Test
    public void externalTileCacheReadsWhatItWrote() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static externalDbDir is reset so a directory from an earlier test is not reused.
        CacheDbHelper.externalDbDir = null;
        MapTileCache cache = new MapTileCache(activity, "mapTile.db");
        // An inner OpenHelper on external.db owned by the cache; the insert relies on the helper
        // creating the MapTile table when the database is first opened.
        DbAdapter.OpenHelper external = cache.new OpenHelper(activity, "external.db", 1, true, cache);
        external.getWritableDatabase().execSQL("insert into MapTile (uid, imgsize) values (7, 10)");
        try (Cursor rows = external.getReadableDatabase().query("MapTile", null, null, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void oldModeLoaderAndImageUtilsFetchTiles() throws Exception {
        // Switches to the old loader; the flag is static, so finally restores the new mode for
        // later tests.
        MapManager.useNewMode = false;
        ImageRequest.Listener loader = MapManager.getInstance().getActiveManager();
        TileDataProvider.getInstance().startLoader();
        // The loader thread's handler exists only once the thread has started its loop, so this
        // test sends no request before then.
        NMapViewTest.waitFor("loader thread", () -> TileDataProvider.getInstance().loaderThread.getHandler() != null);
        try {
            assertArrayEquals(MapServer.drawTile("bl_vc_hb", 10, 843, 741), load(loader, TILE, 2).body);
        } finally {
            TileDataProvider.getInstance().stopLoader();
            MapManager.useNewMode = true;
        }
        // ImageUtils fetches on its own, outside the loader, and yields null for a url the server
        // has no route for.
        Bitmap tile = ImageUtils.loadBitmap(TILE);
        assertEquals(256, tile.getWidth());
        assertNull(ImageUtils.loadBitmap(HOST + "/none"));
    }

    @Test
    public void tileCacheSavesAndServesATile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Registers block counts for the data directory, so code reading StatFs for it sees free
        // space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Initializes again, now with the cache factory that engine does not pass.
        engine(activity).init(activity, TileCacheChecker.getInstance(), TileCacheFactory.getInstance(), false);
        // Debug is turned on for the fetch and always turned off in finally, since the setting is
        // static.
        ServerConfig.setDebugEnabled(true);
        try {
            assertEquals(1030, load(TileServiceManager.getInstance(), TILE, 42).status);
            // getAdapterOrCreate(0) must return the MapTileCache, or the cast throws.
            MapTileCache cache = (MapTileCache) DataManager.getInstance().getAdapterOrCreate(0);
            // The tile is saved after it is delivered, so the test polls for key 42 in the cache
            // before relying on it.
            NMapViewTest.waitFor("tile saved", () -> cache.loadTile(42) != null);
            // Served from the cache: the server has nothing at this url.
            Received cached = load(TileServiceManager.getInstance(), HOST + "/none", 42);
            assertArrayEquals(MapServer.drawTile("bl_vc_hb", 10, 843, 741), cached.body);
        } finally {
            ServerConfig.setDebugEnabled(false);
        }
    }

    @Test
    public void addressLookupAndTileConfigReachTheMap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapViewContext context = new MapViewContext(activity);
        // prepare runs before setMapView, and the map is attached so replies routed through
        // context.handler reach it.
        context.prepare();
        NMapView map = new NMapView(activity);
        context.setMapView(map);
        AddressInfo[] address = new AddressInfo[1];
        // Records the parsed address once the lookup reply reaches the context.
        context.attachListener = (info, status) -> address[0] = info;

        MapRequest lookup = MapRequest.createRequest(2);
        lookup.setHandler(context.handler, 2, 2);
        lookup.url = HOST + "/address?lon=126.97&lat=37.56";
        // The request goes straight into DataManager's handleMessage with the type it was created
        // with, so no Message is built.
        DataManager.getInstance().handleMessage(null, 2, lookup);
        NMapViewTest.waitFor("address", () -> address[0] != null);
        // The expected text takes whole degrees and hundredths from the query: lat 37.56 and lon
        // 126.97 give N37 E126 and cell 56-97.
        assertEquals("N37 E126 cell 56-97", address[0].toString());
        assertEquals(126.97, address[0].longitude, 0);
        assertEquals(37.56, address[0].latitude, 0);

        MapRequest config = MapRequest.createRequest(0);
        config.setHandler(context.handler, 1, 0);
        config.url = HOST + "/tileconfig";
        DataManager.getInstance().handleMessage(null, 0, config);
        // The array is taken before the reply arrives; the config reply fills its rows in place,
        // so polling this same array sees the new urls.
        String[][] layers = map.mapConfig.getTileCache().options;
        // Each layer row holds the 256 url first and the 512 url second; row 0 is bl_vc_hb and row
        // 2 ol_st_hb.
        NMapViewTest.waitFor("tile urls applied", () -> layers[0] != null && layers[0][1].endsWith("/tile/512/bl_vc_hb/"));
        assertEquals("http://gateway.api.example/tile/256/bl_vc_hb/", layers[0][0]);
        assertEquals("http://gateway.api.example/tile/256/ol_st_hb/", layers[2][0]);
    }

    @Test
    public void popupListsTheMarkersThatOverlapATappedOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapViewContext context = new MapViewContext(activity);
        context.prepare();
        NMapView map = new NMapView(activity);
        context.setMapView(map);
        // Layout and onSizeChanged are called by hand to give the map its 360 by 640 size,
        // matching the configured screen qualifiers.
        map.layout(0, 0, 360, 640);
        map.onSizeChanged(360, 640, 0, 0);
        MarkerIconProvider icons = new MarkerIconProvider(activity);
        PoiCollection poi = new PoiCollection(2, icons);
        NGeoPoint centre = map.getMapController().getCenterGeo();
        // Two markers 0.00001 degrees of latitude apart at the map centre, close enough to overlap
        // on screen.
        poi.addItem(centre.n, centre.m, "First", 0x102, 0);
        poi.addItem(centre.n + 0.00001, centre.m, "Second", 0x102, 0);
        PoiOverlayManager overlays = new PoiOverlayManager(activity, map, icons);
        PoiDataOverlay markers = overlays.createPoiDataOverlay(poi, null);
        // The map is drawn once before the layouter measures overlaps.
        map.draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));

        OverlayLayouter layouter = new OverlayLayouter();
        // Both markers overlap the first one, so layoutItems returns 2 and keeps them as the
        // selection given to PopupList.
        assertEquals(2, layouter.layoutItems(map.getOverlays(), markers, poi.getItem(0)));
        PoiItem[] chosen = new PoiItem[1];
        markers.setStateListener(new PoiDataOverlay.OnItemStateListener() {
            public void onItemSelected(PoiDataOverlay o, PoiItem item) { chosen[0] = item; }
            public void onItemDeselected(PoiDataOverlay o, PoiItem item) { }
        });
        // listInflating makes the list layout's root a ListView, and Rows supplies framework row
        // layouts.
        PopupList popup = new PopupList(listInflating(activity), map, layouter.getSelected(), new Rows(), overlays);
        popup.show();
        ListView list = popup.listView;
        // show adds the list to the map itself, and dismiss must remove it again.
        assertEquals(map, list.getParent());
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 must reach the state listener with the second marker.
        list.performItemClick(null, 1, 1);
        assertEquals("Second", chosen[0].getTitle());
        popup.dismiss();
        assertNull(list.getParent());
    }

    /** Framework row layouts; the list itself is the root of a one-view layout. */
    static class Rows implements PopupList.PopupDelegate {
        public int getListLayoutId() { return android.R.layout.simple_list_item_1; }
        public int getItemLayoutId() { return android.R.layout.activity_list_item; }
        public int getTitleViewId() { return android.R.id.text1; }
        /**
         * Title and subtitle share text1, and icon and arrow share icon, because these framework
         * rows have only one of each.
         */
        public int getSubtitleViewId() { return android.R.id.text1; }
        public int getIconViewId() { return android.R.id.icon; }
        public int getArrowViewId() { return android.R.id.icon; }
        public void layoutListView(ListView list, int size, int width, int height) {
            // The height grows by 60 pixels per row, so two markers give a list 120 pixels tall.
            list.setLayoutParams(new NMapView.LayoutParams(width, 60 * size, 0, 0, 0x31));
        }
        public void bindMarkerView(PoiItem item, ImageView icon) {
            icon.setImageDrawable(item.getDrawable());
        }
    }

    /** A context whose inflater makes the root TextView of a layout into a ListView. */
    static Context listInflating(Context base) {
        return new ContextWrapper(base) {
            LayoutInflater inflater;

            @Override
            public Object getSystemService(String name) {
                if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                    return super.getSystemService(name);
                }
                // The inflater is cloned into this wrapper once and cached, so every inflation
                // through this context uses the factory.
                if (inflater == null) {
                    inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                    inflater.setFactory2(new LayoutInflater.Factory2() {
                        public View onCreateView(View parent, String tag, Context c, AttributeSet a) {
                            // Only a root TextView, one with no parent, becomes a ListView;
                            // returning null lets every other tag inflate as usual.
                            return parent == null && tag.equals("TextView") ? new ListView(c) : null;
                        }

                        public View onCreateView(String tag, Context c, AttributeSet a) {
                            return null;
                        }
                    });
                }
                return inflater;
            }
        };
    }

    @Test
    public void httpSenderGetsAndPostsForms() throws Exception {
        String[] bodies = new String[2];
        HttpSender sender = new HttpSender(-1, new HttpSender.ResponseListener() {
            public void onResponse(String url, InputStream body) {
                try {
                    // The first body lands in slot 0 and any later one in slot 1, keeping the two
                    // replies in arrival order; an error writes its url into slot 1.
                    bodies[bodies[0] == null ? 0 : 1] = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            public void onError(String url) {
                bodies[1] = "error " + url;
            }
        }, "sender");
        String info = "https://gateway.api.example/map-mobile/v1-onetile/mapInfo";
        // post with a full url and query is the request the test waits on as the GET.
        sender.post(info + "?X-NCP-APIGW-API-KEY-ID=k&apiVersion=2");
        NMapViewTest.waitFor("GET answered", () -> bodies[0] != null);
        // A message with what 1 and a two-string array of url and form body goes straight to the
        // sender's handler and is sent as the POST.
        Message.obtain(sender.handler, 1, new String[] {info, "X-NCP-APIGW-API-KEY-ID=k&apiVersion=3"}).sendToTarget();
        NMapViewTest.waitFor("POST answered", () -> bodies[1] != null);
        // Each body must echo its own apiVersion as last_version, 2 for the GET and 3 for the
        // POST, showing which request it answers.
        assertTrue(bodies[0], bodies[0].contains("<last_version>2</last_version>"));
        assertTrue(bodies[1], bodies[1].contains("<last_version>3</last_version>"));
        // Quits the sender's thread so it does not outlive the test.
        sender.thread.quit();
    }

    @Test
    public void projectionRoundTripAndTilePath() {
        NGPoint seoul = GeoConverter.lonLatToPoint(126.978374, 37.5670135);
        // The inverse projection must give back the input within 1e-6 degrees; m is longitude and
        // n latitude.
        NGeoPoint back = GeoConverter.pointToGeoPoint(seoul);
        assertEquals(126.978374, back.m, 1e-6);
        assertEquals(37.5670135, back.n, 1e-6);
        // The projection origin (127.5E, 38N) lies at the false easting and northing.
        NGPoint origin = GeoConverter.lonLatToPoint(127.5, 38.0);
        assertEquals(350000000, origin.m, 1);
        assertEquals(150000000, origin.n, 1);

        TileManager tiles = new TileManager(null);
        // Four host prefixes for layer option 0.
        tiles.getTileCache().setOption(0, new String[] {"http://a/", "http://b/", "http://c/", "http://d/"});
        assertEquals("http://a/12/00001-00000/00023-00010/01500-00700.png", tiles.buildTileUrl(1500, 700, 12));
        // Neighbouring columns use different hosts: x 1500 takes the first prefix and 1501 the
        // second.
        assertEquals("http://b/12/00001-00000/00023-00010/01501-00700.png", tiles.buildTileUrl(1501, 700, 12));
    }

    @Test
    public void versionDocumentBecomesLayerUrls() {
        // Two hosts, the path parts, version 7 and one layer with a legacy path.
        ExtendedResult version = parse("<result><host>h:1</host><host>h:2</host><path_256>/p</path_256>"
                + "<path_512>/q</path_512><path_legacy_256>/t/</path_legacy_256><last_version>7</last_version>"
                + "<layer><name>bl_vc_hb</name><legacy_path>base</legacy_path></layer></result>");
        // build must succeed before the url lists are read.
        assertTrue(version.extra.build());
        // Four legacy urls from two hosts, h:1, h:2, then h:1 twice, each as host, legacy path and
        // the layer's legacy_path.
        assertEquals("[http://h:1/t/base/, http://h:2/t/base/, http://h:1/t/base/, http://h:1/t/base/]", version.extra.blVcHbUrls.toString());
        // Index 1 joins the second host, path_256 and the version: h:2, /p and 7.
        assertEquals("http://h:2/p/7", version.extra.path256Urls.get(1));

        // An error document fills status with its code and message instead.
        ExtendedResult error = parse("<result><error><code>401</code><message>no key</message></error></result>");
        assertEquals(401, error.status.code);
        assertEquals("no key", error.status.message);
    }

    static ExtendedResult parse(String xml) {
        // The result is cast to ExtendedResult, so a document that parses into another type fails
        // here.
        return (ExtendedResult) new DocumentLoader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 1).parse();
    }

    @Test
    public void aTileRequestIsCancelledByItsTileId() {
        DataQueue queue = new DataQueue("test");
        MapRequest fetch = MapRequest.createRequest(8);
        // The callback can be null because this request is queued but never run.
        fetch.setRequestFrom(8, new ImageRequest(TILE, 0, 77, 1, null));
        queue.offer(fetch);
        // The queued MapRequest is found by the key of the ImageRequest it wraps, and removeById
        // returns true once it took one out.
        assertTrue(queue.removeById(ImageRequest.hashKey(0, 77)));
    }

    @Test
    public void oldModeLoaderTakesARequestRightAfterItStarts() throws Exception {
        MapManager.useNewMode = false;
        ImageRequest.Listener loader = MapManager.getInstance().getActiveManager();
        // Unlike oldModeLoaderAndImageUtilsFetchTiles, nothing waits for the loader thread's
        // handler, so a request sent right after startLoader must still be taken.
        TileDataProvider.getInstance().startLoader();
        try {
            assertArrayEquals(MapServer.drawTile("bl_vc_hb", 10, 843, 741), load(loader, TILE, 3).body);
        } finally {
            TileDataProvider.getInstance().stopLoader();
            MapManager.useNewMode = true;
        }
    }

    @Test
    public void imageUtilsFetchesAfterMissingImages() throws Exception {
        boolean[] missed = new boolean[1];
        // Three missing images in a row on another thread, after which a real fetch must still
        // return a 256 pixel wide bitmap.
        Thread misses = new Thread(() -> {
            for (int i = 0; i < 3; i++) {
                ImageUtils.loadBitmap(HOST + "/none");
            }
            missed[0] = true;
        });
        // A daemon thread, so a fetch that never returns cannot keep the test process alive.
        misses.setDaemon(true);
        misses.start();
        NMapViewTest.waitFor("three missing images answered", () -> missed[0]);
        assertEquals(256, ImageUtils.loadBitmap(TILE).getWidth());
    }

    @Test
    public void aRecycledPopupRowShowsOnlyItsOwnSubtitle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapViewContext context = new MapViewContext(activity);
        context.prepare();
        NMapView map = new NMapView(activity);
        context.setMapView(map);
        OverlayItemList items = new OverlayItemList();
        // Both items sit at one point; only the first has a subtitle, the second an empty one.
        items.add(null, new PoiItem(new NGeoPoint(127.0, 37.5), "First", "Near the station", null, null, 0));
        items.add(null, new PoiItem(new NGeoPoint(127.0, 37.5), "Second", "", null, null, 0));
        Rows twoLines = new Rows() {
            public int getItemLayoutId() { return R.layout.item_theraphy_media; }
            public int getTitleViewId() { return R.id.theraphy_media_title; }
            public int getSubtitleViewId() { return R.id.theraphy_media_desc; }
            public int getIconViewId() { return R.id.theraphy_media_thumb; }
            public int getArrowViewId() { return R.id.theraphy_media_thumb; }
        };
        // The popup is built but never shown and gets no overlay manager; only its list adapter is
        // used.
        ListView list = new PopupList(listInflating(activity), map, items, twoLines, null).listView;
        View row = list.getAdapter().getView(0, null, list);
        TextView subtitle = row.findViewById(R.id.theraphy_media_desc);
        assertEquals("Near the station", subtitle.getText().toString());
        // Passing the first row back as convertView must reuse it, and binding the second item
        // must clear the subtitle the first one left.
        assertEquals(row, list.getAdapter().getView(1, row, list));
        assertEquals("", subtitle.getText().toString());
    }
}
