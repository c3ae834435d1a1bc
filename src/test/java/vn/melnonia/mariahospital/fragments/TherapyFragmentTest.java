/*
 * Tests the therapy menu, its media lists and their coach marks. Lists are opened through the
 * drawer and the menu's buttons, or directly by open(), which passes a ServiceType ordinal as the
 * "Therapy media type" argument and replaces the current screen. Coach-mark state lives in the
 * app's SettingsStore: a boolean per coach mark, a skip-until time under SKIP, and a stored list
 * of walkthrough image ids. Tests set these before opening a list to decide whether the
 * walkthrough (TherapyCoachMarkFragment) comes first. Some tests build MainActivity directly with
 * Robolectric instead of logging in.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.alert.fragment.BaseFragment;
import app.alert.fragment.BaseFragment.ServiceType;
import app.map.SettingsStore;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

@RunWith(RobolectricTestRunner.class)
public class TherapyFragmentTest extends StandInTestBase {
    /**
     * Holds an epoch-millisecond time. While it lies in the future, the music list opens without
     * its walkthrough, and at 0 or in the past the walkthrough comes first.
     */
    static final String SKIP = "Therapy coach mark last skip in millisecond";

    static SettingsStore storage() {
        return MariaHospitalApplication.getInstance().getStorage();
    }

    /** What each row's thumbnail shows: a Picasso image, the err404 fallback or nothing. */
    static List<String> thumbnails(ListView list, int id) {
        // Only laid-out children are read, so the result covers rows on screen, in order. A row
        // gives "none" with no drawable, "err404" when its drawable was made from that resource,
        // and otherwise the drawable's class name, such as "PicassoDrawable".
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumb = list.getChildAt(i).findViewById(id);
            shown.add(thumb.getDrawable() == null ? "none" : shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.err404
                    ? "err404" : thumb.getDrawable().getClass().getSimpleName());
        }
        return shown;
    }

    /**
     * Builds the list with its media type, replaces the current screen and idles so the
     * transaction runs. It returns the list even when a walkthrough ends up on top of it.
     */
    static TherapyListFragment open(MainActivity main, ServiceType type) {
        TherapyListFragment list = TherapyListFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("Therapy media type", type.ordinal());
        list.setArguments(args);
        BaseFragment.replaceFragment(main, list);
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void menuFromDrawerWithItsCoachMark() {
        MainActivity main = logIn("김하나", "19880412", 1);
        main.navigationDrawerFragment.mBtnTheraphy.performClick();
        ShadowLooper.idleMainLooper();
        TherapyFragment menu = (TherapyFragment) top(main);
        // The drawer opens the menu with its title, shows its coach mark and locks the drawer
        // closed while the mark is up.
        assertEquals(main.getString(R.string.therapy_screen_title_1), main.mTitle.getText().toString());
        SelfInjectCoachMark mark = (SelfInjectCoachMark) main.getSupportFragmentManager().findFragmentByTag("Therapy Coach Mark");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(main.findViewById(R.id.navigation_drawer)));
        // Ticking the box and closing stores false under "Therapy coachmark" and unlocks the
        // drawer again.
        mark.ckbx.performClick();
        ShadowLooper.idleMainLooper();
        mark.close.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(storage().getBoolean("Therapy coachmark", true));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(main.findViewById(R.id.navigation_drawer)));

        // Yoga goes straight to its list, while music first shows a walkthrough of type
        // COACH_MARK.
        menu.yoga_btn.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceType.YOGA.ordinal(), ((TherapyListFragment) top(main)).mediaType);
        main.findViewById(R.id.toolbar_back_button).performClick();
        ShadowLooper.idleMainLooper();
        menu = (TherapyFragment) top(main);
        menu.music_btn.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TherapyListFragment.CoachMarkType.COACH_MARK.ordinal(), ((TherapyCoachMarkFragment) top(main)).coachMarkType);
        main.findViewById(R.id.toolbar_back_button).performClick();
        // Two back clicks leave the walkthrough and the list it led to, returning to the menu,
        // whose home button then shows the home screen.
        main.findViewById(R.id.toolbar_back_button).performClick();
        ShadowLooper.idleMainLooper();
        ((TherapyFragment) top(main)).home.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(main.homeFragment, top(main));

        main.navigationDrawerFragment.mBtnTheraphy.performClick();
        ShadowLooper.idleMainLooper();
        // Because the coach mark was turned off above, opening the menu again shows no coach mark.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Therapy Coach Mark"));
    }

    @Test
    public void musicListWithThumbnailsAndWalkthrough() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Turns the menu's coach mark off so the music button leads straight to the walkthrough.
        storage().putBoolean("Therapy coachmark", false);
        main.navigationDrawerFragment.mBtnTheraphy.performClick();
        ShadowLooper.idleMainLooper();
        ((TherapyFragment) top(main)).music_btn.performClick();
        ShadowLooper.idleMainLooper();
        TherapyCoachMarkFragment mark = (TherapyCoachMarkFragment) top(main);
        // The walkthrough has 32 pages. Next moves to 2/32 with that page's image. Two prev clicks
        // end at 1/32, so prev does not go below the first page.
        assertEquals("1/32", mark.page_number.getText().toString());
        mark.btn_next.performClick();
        assertEquals("2/32", mark.page_number.getText().toString());
        assertEquals(R.drawable.therapytoon_01_02, shadowOf(mark.image.getDrawable()).getCreatedFromResId());
        mark.btn_prev.performClick();
        mark.btn_prev.performClick();
        assertEquals("1/32", mark.page_number.getText().toString());
        // Skip leaves the walkthrough for the music list underneath.
        mark.skip.performClick();
        ShadowLooper.idleMainLooper();

        TherapyListFragment list = (TherapyListFragment) top(main);
        assertEquals("뮤직 테라피", main.mTitle.getText().toString());
        // Waits until the three rows are laid out and every thumbnail has either loaded or fallen
        // back.
        waitPassing(() -> list.mListView.getChildCount() == 3 && !thumbnails(list.mListView, R.id.theraphy_media_thumb).contains("none"));
        // music_03.png is not on the image host: its row falls back to err404.
        assertEquals(Arrays.asList("PicassoDrawable", "PicassoDrawable", "err404"), thumbnails(list.mListView, R.id.theraphy_media_thumb));
        TextView title = list.mListView.getChildAt(1).findViewById(R.id.theraphy_media_title);
        TextView description = list.mListView.getChildAt(1).findViewById(R.id.theraphy_media_desc);
        assertEquals("숙면을 돕는 빗소리", title.getText().toString());
        assertEquals("빗소리와 첼로 연주", description.getText().toString());
    }

    @Test
    public void injectionListFromHome() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // The home screen's injection button opens the injection list, topped by the self-inject
        // coach mark that stores its state under its own key.
        main.findViewById(R.id.injection).performClick();
        ShadowLooper.idleMainLooper();
        TherapyListFragment list = (TherapyListFragment) top(main);
        assertEquals("주사 동영상", main.mTitle.getText().toString());
        SelfInjectCoachMark mark = (SelfInjectCoachMark) main.getSupportFragmentManager().findFragmentByTag("Self inject Coach Mark");
        assertEquals("Self inject coachmark", mark.saveKey);
        waitUntil(() -> list.adapter.getCount() == 2);
        assertEquals("배에 주사 놓는 방법", list.adapter.items.get(0).getTitle());
        assertEquals("주사약 보관과 버리는 방법", list.adapter.items.get(1).getTitle());
    }

    @Test
    public void coachMarkByTypeSkipTimeAndReturn() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // SKIP a minute in the future: both music and yoga open with the list itself on top.
        storage().putLong(SKIP, System.currentTimeMillis() + 60000);
        TherapyListFragment music = open(main, ServiceType.MUSIC);
        assertSame(music, top(main));
        TherapyListFragment yoga = open(main, ServiceType.YOGA);
        assertSame(yoga, top(main));
        waitUntil(() -> yoga.mListView.getChildCount() == 2);
        TextView description = yoga.mListView.getChildAt(0).findViewById(R.id.theraphy_media_desc);
        // The first yoga row has an empty description.
        assertEquals("", description.getText().toString());
        // SKIP one millisecond in the past: opening music shows the COACH_MARK walkthrough again.
        // Popping it leaves the music list on top.
        storage().putLong(SKIP, System.currentTimeMillis() - 1);
        open(main, ServiceType.MUSIC);
        assertEquals(TherapyListFragment.CoachMarkType.COACH_MARK.ordinal(), ((TherapyCoachMarkFragment) top(main)).coachMarkType);
        main.getSupportFragmentManager().popBackStackImmediate();

        // Back from the player (which covered this screen), the music list offers the cartoon.
        screen.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        ShadowLooper.idleMainLooper();
        TherapyCoachMarkFragment cartoon = (TherapyCoachMarkFragment) top(main);
        assertEquals(TherapyListFragment.CoachMarkType.CARTOON.ordinal(), cartoon.coachMarkType);
        assertEquals(main.getString(R.string.therapy_coachmark_cartoon_title), cartoon.title.getText().toString());
        assertEquals("1/16", cartoon.page_number.getText().toString());
    }

    @Test
    public void tickedSkipLastsUntilMidnight() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, ServiceType.MUSIC);
        ((TherapyCoachMarkFragment) top(main)).skip.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, storage().getLong(SKIP, 0));
        open(main, ServiceType.MUSIC);
        TherapyCoachMarkFragment mark = (TherapyCoachMarkFragment) top(main);
        // Ticking the box and closing stores the start of the next day in the system zone. For
        // example, a close at 15:20 stores 00:00 of the following day, which the lines below
        // compute from the clock through LocalDate plus one day.
        mark.chkbox.performClick();
        mark.btn_close.performClick();
        ShadowLooper.idleMainLooper();
        long midnight = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate()
                .plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(midnight, storage().getLong(SKIP, 0));

        // With SKIP in the future, a third open lands on the list itself.
        TherapyListFragment music = open(main, ServiceType.MUSIC);
        assertSame(music, top(main));
    }

    @Test
    public void walkthroughShowsThisBuildsImagesAfterAnUpdate() {
        // the list an earlier build stored: its ids name other drawables in this build
        storage().putString("Therapy coach mark images' path collection", "[" + R.drawable.stretching_01 + "]");
        // The walkthrough does not follow the stored id list: it still shows 32 pages, starting at
        // therapytoon_01_01.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, ServiceType.MUSIC);
        TherapyCoachMarkFragment mark = (TherapyCoachMarkFragment) top(main);
        assertEquals("1/32", mark.page_number.getText().toString());
        assertEquals(R.drawable.therapytoon_01_01, shadowOf(mark.image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failingListServerLeavesTheListEmpty() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list request throws IOException. After the error dialog settles, the yoga list must
        // still be on top and empty.
        server.api.on("pockettherapy/getList", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            TherapyListFragment yoga = open(main, ServiceType.YOGA);
            waitUntil(() -> MainActivityTest.dialog(main) != null);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertSame(yoga, top(main));
            assertEquals(0, yoga.adapter.getCount());
        } finally {
            // Restarts the server so the failing handler does not reach later tests.
            server.stop();
            server = StandInServer.start();
        }
    }
}
