/*
 * Exercises the branch screen, BranchFragment, opened from MainActivity's drawer. It covers the
 * info text, photo gallery with paging dots, hours table, expandable doctor rows, the NMapView
 * with marker and callout, the branch arrows and the call button. open() logs in, taps the drawer
 * entry and waits until both the info and the doctor list are shown, and openMap() also scrolls
 * down and settles the map. Native graphics mode is needed because several checks draw the window
 * or the map into a Bitmap and read its pixels. The branch field links each test to the @After
 * hook, which removes the fragment.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nhn.android.maps.NMapView;
import com.nhn.android.maps.NMapViewTest;
import com.nhn.android.maps.maplib.NGeoPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.map.loader.TileImage;
import app.map.loader.TileManager;
import app.model.ProfileListResponse;
import overlay.PoiCollection;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BranchFragmentTest extends StandInTestBase {
    /**
     * Set by open(); leave() checks it because a test may end without opening the screen.
     */
    private BranchFragment branch;

    @After
    public void leave() {
        // Leaving the screen releases its map from the engine, which is one per process.
        if (branch != null) branch.getParentFragmentManager().beginTransaction().remove(branch).commitNow();
    }

    @Test
    public void showsInfoAndDoctorsOfTheShownBranch() {
        open();
        // The drawer opens branch index 0, so nav_name and hospital_title both carry its name.
        assertEquals("Sample Clinic A", branch.nav_name.getText().toString());
        assertEquals("Sample Clinic A", branch.hospital_title.getText().toString());
        assertEquals("Sample Clinic A 난임 센터입니다. 시험관 시술과 인공 수정을 진료합니다.", branch.hospital_content.getText().toString());
        assertEquals("10 Example Road, Sample District A", branch.hospital_address.getText().toString());
        assertEquals("일요일과 공휴일은 휴진합니다.", branch.hospital_note.getText().toString());
        assertEquals(Arrays.asList("김정민", "이수진"), doctors());
    }

    @Test
    public void galleryShowsThePhotosWithDots() {
        open();
        assertEquals(3, branch.galleryAdapter.getCount());
        // Photos load asynchronously, so each pass redraws the decor view so the pager lays out
        // its pages. A pass succeeds once all three children hold a drawable whose class is named
        // PicassoDrawable.
        waitPassing(() -> {
            NMapViewTest.draw(branch.getActivity().getWindow().getDecorView());
            for (int i = 0; i < 3; i++) {
                ImageView photo = (ImageView) branch.gallery.getChildAt(i);
                if (photo == null || photo.getDrawable() == null || !photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) return false;
            }
            return true;
        });
        // There is one dot per photo, and only the current page's dot uses the current drawable,
        // compared by the resource id it was created from.
        assertEquals(Arrays.asList(R.drawable.viewpager_paging_dot_current, R.drawable.viewpager_paging_dot_default, R.drawable.viewpager_paging_dot_default), dots());
        branch.gallery.setCurrentItem(2);
        assertEquals(Arrays.asList(R.drawable.viewpager_paging_dot_default, R.drawable.viewpager_paging_dot_default, R.drawable.viewpager_paging_dot_current), dots());
    }

    @Test
    public void hoursTableHoldsWeekdayAndSaturdayHours() {
        open();
        // Rows: header, morning, afternoon, lunch; columns: label, weekday, Saturday.
        assertEquals(Arrays.asList("", "평일", "토요일"), row(0));
        assertEquals(Arrays.asList("오전", "09:00 - 13:00", "09:00 - 12:30"), row(1));
        assertEquals(Arrays.asList("오후", "14:00 - 18:00", "휴진"), row(2));
        assertEquals(Arrays.asList("점심시간", "13:00 - 14:00", "-"), row(3));
    }

    @Test
    public void mapShowsTheStandInTilesCentredOnTheBranchWithOneMarker() throws Exception {
        NMapView map = openMap();
        assertEquals(View.GONE, branch.hospital_map.getVisibility());
        NGeoPoint centre = map.getMapController().getCenterGeo();
        // m is compared as longitude and n as latitude, each within 1e-4; 127.0286 is only
        // possible as a longitude.
        assertEquals(127.0286, centre.m, 1e-4);
        assertEquals(37.4979, centre.n, 1e-4);
        // A single overlay holds a single POI titled after branch 0.
        assertEquals(1, map.getOverlays().size());
        PoiCollection poi = branch.mapOverlay.poiOverlays.get(0).getPoiData();
        assertEquals(1, poi.size());
        assertEquals("Sample Clinic A", poi.getItem(0).getTitle());
        // the centre tile and the eight around it, each of its own colour
        TileManager tiles = map.mapConfig;
        Set<Integer> colours = new HashSet<>();
        // This covers the three-by-three tiles around centerTile, with m as column and n as row.
        // Fewer than nine colours would mean two neighbours look alike, so a shifted tile could
        // pass unnoticed.
        for (int column = -1; column <= 1; column++) {
            for (int row = -1; row <= 1; row++) {
                colours.add(NMapViewTest.tileColour(tiles.getZoomLevel(), tiles.centerTile.m + column, tiles.centerTile.n + row));
            }
        }
        assertEquals("neighbouring tiles differ", 9, colours.size());
        Bitmap shot = NMapViewTest.draw(map);
        int tilePixels = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) if (colours.contains(shot.getPixel(x, y))) tilePixels++;
        }
        // More than half the pixels must be tile-coloured; for a 400x250 shot that is over 50,000.
        assertTrue(tilePixels > shot.getWidth() * shot.getHeight() / 2);
        // The pixel 10 px above the centre is expected to show the marker, not a tile; the tap
        // test below hits the same point.
        assertFalse("marker", colours.contains(shot.getPixel(map.getWidth() / 2, map.getHeight() / 2 - 10)));
    }

    @Test
    public void theMarkerFollowsASlowDragBothWays() {
        NMapView map = openMap();
        NGeoPoint marker = branch.mapOverlay.poiOverlays.get(0).getPoiData().getItem(0).geoPoint;
        // The marker's screen x is taken before and after each 60-pixel drag and must move by
        // exactly the drag within one pixel.
        int start = map.getMapProjection().toPixels(marker, null, true).x;
        drag(map, -60);
        int left = map.getMapProjection().toPixels(marker, null, true).x;
        assertEquals(start - 60, left, 1);
        drag(map, 60);
        assertEquals(left + 60, map.getMapProjection().toPixels(marker, null, true).x, 1);
    }

    @Test
    public void tapOnTheMarkerOpensTheCalloutAndAClickOnItToastsTheTitle() throws Exception {
        NMapView map = openMap();
        // Tapping the marker's pixel adds the callout as an extra overlay.
        NMapViewTest.tap(map, map.getWidth() / 2, map.getHeight() / 2 - 10);
        assertTrue(map.getOverlays().contains(branch.mapOverlay.callout));
        // Waiting until the map stands still lets callout.hitArea hold its final position before
        // it is tapped.
        settle(map);
        RectF balloon = branch.mapOverlay.callout.hitArea;
        NMapViewTest.tap(map, (int) balloon.centerX(), (int) balloon.centerY());
        assertEquals("onCalloutClick: Sample Clinic A", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doctorsTabExpandsRowsWithContentAndScheduleTabs() {
        open();
        // The doctor tab hides layout_hospital. Rows and avatars arrive asynchronously, so the
        // wait redraws the decor until both rows and the first avatar exist.
        branch.btnDoctor.performClick();
        assertEquals(View.GONE, branch.layout_hospital.getVisibility());
        View decor = branch.getActivity().getWindow().getDecorView();
        waitPassing(() -> {
            NMapViewTest.draw(decor);
            return branch.layout_doctor.getChildCount() == 2
                    && ((ImageView) branch.layout_doctor.getChildAt(0).findViewById(R.id.item_branch_avatar)).getDrawable() != null;
        });
        View row = branch.layout_doctor.getChildAt(0);
        assertEquals("대표원장", text(row, R.id.item_branch_position));
        View detail = row.findViewById(R.id.item_branch_detail_holder);
        // A collapsed row's detail holder has height 0; a click animates it open, so the test
        // redraws until the height is positive.
        assertEquals(0, detail.getHeight());
        row.findViewById(R.id.item_branch_holder).performClick();
        waitPassing(() -> NMapViewTest.draw(decor) != null && detail.getHeight() > 0);
        // The content keeps its \r\n line breaks as served.
        assertEquals("•난임 클리닉 진료\r\n•시험관 시술 전문", text(row, R.id.item_branch_content_1));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_branch_schedule).getVisibility());
        // The schedule and content tabs toggle each other, with one holder VISIBLE and the other
        // INVISIBLE.
        row.findViewById(R.id.item_branch_btn_schedule).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_branch_schedule).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_branch_content_holder).getVisibility());
        // Cell ids follow item_branch_day_<day>_<column>; four cells are sampled, and the last one
        // shows "-".
        assertEquals(Arrays.asList("진료", "수술", "수술", "-"), Arrays.asList(text(row, R.id.item_branch_day_0_0),
                text(row, R.id.item_branch_day_1_1), text(row, R.id.item_branch_day_2_0), text(row, R.id.item_branch_day_5_1)));
        row.findViewById(R.id.item_branch_btn_content).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_branch_content_holder).getVisibility());
        // A second click on the holder collapses the row back to height 0.
        row.findViewById(R.id.item_branch_holder).performClick();
        waitPassing(() -> NMapViewTest.draw(decor) != null && detail.getHeight() == 0);
    }

    @Test
    public void arrowsShowTheNextAndPreviousBranch() throws Exception {
        NMapView map = openMap();
        // nav_name changes at once, but the title, doctors, hours and map follow the next branch's
        // replies, hence the wait.
        branch.nav_next.performClick();
        assertEquals("Sample Clinic B", branch.nav_name.getText().toString());
        waitUntil(() -> branch.hospital_title.getText().toString().equals("Sample Clinic B") && doctors().equals(Arrays.asList("박준호")));
        assertEquals("08:30 - 12:30", row(1).get(1));
        settle(map);
        // The centre moves to branch 1's longitude while the overlays stay at one, so the old
        // marker was replaced, not added to.
        assertEquals(126.9780, map.getMapController().getCenterGeo().m, 1e-4);
        assertEquals(1, map.getOverlays().size());
        branch.nav_prev.performClick();
        waitUntil(() -> branch.hospital_title.getText().toString().equals("Sample Clinic A") && doctors().size() == 2);
    }

    @Test
    public void arrowsWrapAroundTheBranchList() {
        open();
        branch.nav_prev.performClick();
        // Going back from index 0 wraps to 10, the last of eleven branches, and going forward from
        // 10 returns to 0.
        assertEquals(10, branch.branchIndex);
        waitUntil(() -> branch.hospital_title.getText().toString().equals("Sample Clinic K") && doctors().equals(Arrays.asList("한서연")));
        branch.nav_next.performClick();
        assertEquals(0, branch.branchIndex);
        waitUntil(() -> branch.hospital_title.getText().toString().equals("Sample Clinic A") && doctors().size() == 2);
    }

    @Test
    public void callButtonOpensTheDialerWithTheBranchNumber() {
        open();
        branch.hospital_call.performClick();
        Intent dial = shadowOf(branch.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer on the branch number without placing the
        // call.
        assertEquals("tel:02-555-0001", dial.getDataString());
    }

    /** Opens the branch screen from the drawer and waits until both replies are shown. */
    private void open() {
        MainActivity main = logIn("김하나", "19880412", 1);
        main.findViewById(R.id.navigation_drawer_branch).performClick();
        ShadowLooper.idleMainLooper();
        branch = (BranchFragment) top(main);
        // Info and doctor list come from separate calls, so both must be in; a non-null
        // doctorAdapter stands for the doctor reply.
        waitUntil(() -> branch.hospital_title.getText().length() > 0 && branch.doctorAdapter != null);
    }

    private NMapView openMap() {
        open();
        // Scrolling to the bottom of layout_hospital comes before settling, so mMapView is the
        // part on screen.
        branch.layout_hospital.fullScroll(View.FOCUS_DOWN);
        settle(branch.mMapView);
        return branch.mMapView;
    }

    /** Draws the map until its centre tile has arrived and it stands still. */
    private static void settle(NMapView map) {
        // Each pass draws the map and succeeds once the centre tile has a bitmap and no zoom
        // animation is running.
        waitPassing(() -> {
            NMapViewTest.draw(map);
            TileManager tiles = map.mapConfig;
            TileImage tile = tiles.getTileAt(tiles.centerTile.m, tiles.centerTile.n, false);
            return tile != null && tile.getBitmap() != null && !map.getMapController().isZoomAnimating();
        });
    }


    /** A drag above the marker, one pixel per move, held still before the finger lifts. */
    private static void drag(NMapView map, int by) {
        // Starting at a quarter of the height keeps the finger off the marker near the centre, so
        // the gesture only pans.
        int x = map.getWidth() / 2, y = map.getHeight() / 4;
        long down = SystemClock.uptimeMillis();
        NMapViewTest.touch(map, MotionEvent.ACTION_DOWN, down, down, x, y);
        for (int step = 1; step <= Math.abs(by); step++) {
            // Moves come 20 ms apart, so a 60-pixel drag takes about 1.2 s. The 300 ms hold before
            // lifting leaves no speed at release, so the pan equals the drag.
            SystemClock.sleep(20);
            NMapViewTest.touch(map, MotionEvent.ACTION_MOVE, down, SystemClock.uptimeMillis(), x + Integer.signum(by) * step, y);
        }
        SystemClock.sleep(300);
        // The up event lands at x + by, the same point as the last move.
        NMapViewTest.touch(map, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), x + by, y);
        ShadowLooper.idleMainLooper();
    }

    private List<String> doctors() {
        List<String> names = new ArrayList<>();
        // Names are kept in adapter order, which the tests compare as served.
        for (ProfileListResponse.Profile doctor : branch.doctorAdapter.items) names.add(doctor.getName());
        return names;
    }

    private List<Integer> dots() {
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < branch.gallery_paging.getChildCount(); i++) {
            // getCreatedFromResId tells which resource each dot was made from, so the current and
            // default dots can be told apart.
            dots.add(shadowOf(((ImageView) branch.gallery_paging.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return dots;
    }

    private List<String> row(int index) {
        // Index 0 is the header row; cells are read left to right as text.
        TableRow row = (TableRow) branch.hospital_medical_guide.getChildAt(index);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) cells.add(((TextView) row.getChildAt(i)).getText().toString());
        return cells;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void leftScreenOrFailingServerKeepsTheAppUp() throws Exception {
        MainActivity home = logIn("김하나", "19880412", 1);
        // Back is pressed before the branch arrives: the reply finds the screen gone.
        home.findViewById(R.id.navigation_drawer_branch).performClick();
        // The open runs at once, so the fragment exists and has sent its requests before back
        // removes it.
        home.getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        // Pending replies are delivered after the screen is gone; only the absence of a crash and
        // home on top are checked.
        MainActivityTest.settle();
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof HomeFragment);

        open();
        // main is read from the fragment that open() showed, not taken from the first login.
        MainActivity main = (MainActivity) branch.getActivity();
        // Both branch endpoints now throw, so the next branch's info and doctor calls each fail;
        // finally restarts the server to drop these handlers.
        server.api.on("branch/getInfo", call -> {
            throw new IOException("test: the server fails");
        });
        server.api.on("branch/getDoctorList", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            branch.nav_next.performClick();
            waitUntil(() -> MainActivityTest.dialog(main) != null);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            // as after failed calls: the last branch's info and doctors stay
            assertEquals("Sample Clinic A", branch.hospital_title.getText().toString());
            assertEquals(Arrays.asList("김정민", "이수진"), doctors());
            // The progress count must be back at 0 after both failed calls.
            assertEquals(0, branch.activeProgressCount);
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
