/*
 * Checks MainActivity's navigation drawer under Robolectric. Every drawer item must open its own
 * screen and close the drawer. The last item must be reachable by dragging the drawer's list and
 * tapping it. The test-result item and the home pager must shrink for some branches and behave
 * differently for a guest. Each test logs in through logIn from StandInTestBase and then reads the
 * activity's fragments and views straight from their fields. The helpers drawerShown, top and
 * settle come from MainActivityTest, and the local touch helper feeds synthesized MotionEvents
 * through the activity so the real touch handling decides what is hit.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.melnonia.mariahospital.activities.MainActivityTest.drawerShown;
import static vn.melnonia.mariahospital.activities.MainActivityTest.settle;
import static vn.melnonia.mariahospital.activities.MainActivityTest.top;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.alert.fragment.CalendarFragment;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest extends StandInTestBase {

    @Test
    public void eachItemOpensItsScreenAndClosesTheDrawer() throws Exception {
        // Stores false under the home coach-mark key before logging in, so the home screen starts
        // without its coach mark and the drawer clicks reach the drawer.
        MariaHospitalApplication.getInstance().getStorage().putBoolean("Home coach mark", false);
        MainActivity main = logIn("김하나", "19880412", 1);
        NavigationDrawerFragment drawer = main.navigationDrawerFragment;
        // items, screens and boards are parallel arrays: a click on items[i] must show screens[i]
        // whose "News type key" argument equals boards[i]. Four items open MariaNewsFragment, and
        // only that argument tells them apart.
        View[] items = {drawer.branch, drawer.news, drawer.guide, drawer.lecture, drawer.mBtnCalendar, drawer.mBtnTheraphy,
                drawer.mBtnVitro, drawer.mBtnQnA, drawer.mBtnInfertility, drawer.mBtnStandby, drawer.mBtnNews, drawer.mBtnTest};
        Class<?>[] screens = {BranchFragment.class, MariaNewsFragment.class, MariaNewsFragment.class, MariaNewsFragment.class,
                CalendarFragment.class, TherapyFragment.class, AlertVitroFragment.class, QnAFragment.class,
                InfertilityListFragment.class, MedicalStandbyFragment.class, MariaNewsFragment.class, MyResultFragment.class};
        // the boards: 1 notices, 2 news, 3 programs, 4 lectures
        int[] boards = {0, 2, 3, 4, 0, 0, 0, 0, 0, 0, 1, 0};
        // The drawer is reopened on every pass because each click is expected to close it.
        for (int position = 0; position < items.length; position++) {
            main.drawerLayout.openDrawer(GravityCompat.START);
            assertTrue(drawerShown(main));
            items[position].performClick();
            // Runs the fragment commit at once so top(main) already sees the screen the click
            // chose.
            main.getSupportFragmentManager().executePendingTransactions();
            assertFalse(drawerShown(main));
            Fragment screen = top(main);
            assertEquals(screens[position], screen.getClass());
            assertEquals(boards[position], screen.getArguments().getInt("News type key"));
            // The back stack must hold exactly one entry after every pick, so a new drawer pick
            // must not pile up on the entries left by earlier picks.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }

        // The card joins the branch name and the patient name with two spaces, a bar and two
        // spaces.
        assertEquals("Sample Clinic A  |  김하나", drawer.qrInfo.getText().toString());
        assertEquals("02-555-0001", drawer.phone.getText().toString());
        // Reads the drawer's QR bitmap back and decodes it with ZXing. The pixels are copied row
        // by row with a stride equal to the width, wrapped as a luminance source, binarized and
        // decoded. The decoded text must equal the second argument given to logIn.
        Bitmap qr = ((BitmapDrawable) drawer.qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals("19880412", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        settle();
    }

    @Test
    public void theLastItemIsScrolledToAndTapped() {
        MariaHospitalApplication.getInstance().getStorage().putBoolean("Home coach mark", false);
        MainActivity main = logIn("김하나", "19880412", 1);
        main.drawerLayout.openDrawer(GravityCompat.START);
        assertTrue(drawerShown(main));
        ShadowLooper.idleMainLooper(); // the drawer's slide ends on the looper
        View last = main.navigationDrawerFragment.mBtnTest;
        Rect shown = new Rect();
        // Before the drag the last item must not be fully shown. Either it has no visible
        // rectangle, or the visible part is shorter than the view.
        assertFalse(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        // a slow drag up the drawer, then a tap where the item shows
        int x = main.navigationDrawerFragment.getView().getWidth() / 2;
        long down = SystemClock.uptimeMillis();
        // Sends 24 events sharing one down time: DOWN at y 460, then 22 MOVEs each 20 px higher,
        // then UP at y 460 - 23*20 = 0. The finger travels 460 px up, with touch() sleeping 50 ms
        // before each event, so the drag lasts about 1.2 s.
        for (int step = 0; step <= 23; step++) {
            touch(main, down, step == 0 ? MotionEvent.ACTION_DOWN : step == 23 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 460 - step * 20);
        }
        ShadowLooper.idleMainLooper();
        // After the fling settles on the looper, the item must be shown at full height. Its
        // visible rectangle then gives the point to tap.
        assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        // The tap is dispatched through the activity at the centre of the shown rectangle, not by
        // performClick, so it only works if the scroll really brought the item under that point.
        touch(main, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY());
        touch(main, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, shown.centerX(), shown.centerY());
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(MyResultFragment.class, top(main).getClass());
    }

    /**
     * Sleeps 50 ms first so each event's time is later than the previous one. It obtains an event
     * with meta state 0, dispatches it through the whole activity, then recycles it back to the
     * pool, so the event must not be kept after this call.
     */
    private static void touch(MainActivity main, long down, int action, int x, int y) {
        SystemClock.sleep(50);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void testResultHiddenForBranchesFourToNine() {
        MainActivity main = logIn("박세나", "19850101", 5);
        // Logging in with branch 5 must hide both the test-result item and the divider above it.
        assertEquals(View.GONE, main.navigationDrawerFragment.mBtnTest.getVisibility());
        assertEquals(View.GONE, main.navigationDrawerFragment.mTestDiv.getVisibility());
        // the home screen drops its test page for branches 4 to 11
        assertEquals(7, main.homeFragment.pagerAdapter.getCount());
    }

    @Test
    public void aGuestSeesTheClinicsPhoneAndNoCard() {
        // A guest from HomeFragmentTest.guest gets the clinic's general phone number and no
        // patient card, yet still sees the test-result item that branch 5 loses.
        NavigationDrawerFragment drawer = HomeFragmentTest.guest().navigationDrawerFragment;
        assertEquals("02-555-0100", drawer.phone.getText().toString());
        assertEquals(View.GONE, drawer.info_holder.getVisibility());
        assertEquals(View.VISIBLE, drawer.mBtnTest.getVisibility());
    }
}
