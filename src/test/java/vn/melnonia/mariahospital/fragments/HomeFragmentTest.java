/*
 * Checks the home screen's pager. For a logged-in patient, each of the eight pages sets the title,
 * lights only its own paging dot and opens its own section. A guest gets an alert on every page
 * except news. The coach mark keeps returning until its box is ticked. All tests drive real
 * activities under Robolectric and read the screen through the shared helpers top and dialog.
 * Posted work is flushed with settle or by running main-looper tasks before the result is checked.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.melnonia.mariahospital.activities.MainActivityTest.dialog;
import static vn.melnonia.mariahospital.activities.MainActivityTest.settle;
import static vn.melnonia.mariahospital.activities.MainActivityTest.top;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.alert.fragment.BaseFragment;
import app.alert.fragment.CalendarFragment;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends StandInTestBase {

    @Test
    public void eachPageOpensItsSection() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        FragmentManager screens = main.getSupportFragmentManager();
        // Index in this array is the pager page index, so the loop's page number picks both the
        // page to show and the fragment class its button must open.
        Class<?>[] sections = {CalendarFragment.class, TherapyFragment.class, AlertVitroFragment.class, QnAFragment.class,
                InfertilityListFragment.class, MedicalStandbyFragment.class, MariaNewsFragment.class, MyResultFragment.class};
        // One page per section keeps the page loop and the inner dot loop in step with the
        // adapter.
        assertEquals(sections.length, main.homeFragment.pagerAdapter.getCount());
        // The injection shortcut opens a TherapyListFragment outside the pager and carries the
        // injection type as its media type.
        main.homeFragment.mInjection.performClick();
        // runs only what the click posted first: ButterKnife's re-enabling of debounced clicks
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The click only queues a fragment transaction; committing it here lets top(main) see the
        // new screen.
        screens.executePendingTransactions();
        assertEquals(BaseFragment.ServiceType.INJECTION.ordinal(), ((TherapyListFragment) top(main)).mediaType);
        // Returns to home before the loop, which casts top(main) to HomeFragment on every pass.
        screens.popBackStackImmediate();
        for (int page = 0; page < sections.length; page++) {
            // Read again on each pass, since the previous pass pushed a section and popped back to
            // home.
            HomeFragment home = (HomeFragment) top(main);
            home.mViewPager.setCurrentItem(page);
            assertEquals(home.pagerAdapter.getPageTitle(page), main.mTitle.getText());
            for (int dot = 0; dot < sections.length; dot++) {
                // The shadow drawable records the resource it was made from. For page 2, dot 2
                // must show the current dot and the other seven the default one.
                int shown = shadowOf(((ImageView) home.mPagingHolder.getChildAt(dot)).getDrawable()).getCreatedFromResId();
                assertEquals(dot == page ? R.drawable.viewpager_paging_dot_current : R.drawable.viewpager_paging_dot_default, shown);
            }
            home.select_btn.performClick();
            screens.executePendingTransactions();
            assertEquals(sections[page], top(main).getClass());
            // Page 4 opens the infertility list as a magazine list. The default of -1 makes a
            // missing argument fail the check.
            if (page == 4) assertEquals(BaseFragment.ServiceType.MAGAZINE.ordinal(), top(main).getArguments().getInt("Therapy media type", -1));
            screens.popBackStackImmediate();
        }
        settle();
    }

    @Test
    public void aGuestMayOpenOnlyTheNews() throws Exception {
        MainActivity main = guest();
        HomeFragment home = (HomeFragment) top(main);
        // Page 7 is visited before 6 so the loop ends on page 6, the only page a guest may open.
        // The break there skips the alert checks and leaves the news screen queued.
        for (int page : new int[] {0, 1, 2, 3, 4, 5, 7, 6}) {
            home.mViewPager.setCurrentItem(page);
            home.select_btn.performClick();
            if (page == 6) break;
            assertEquals(main.getString(R.string.dialog_guest_alert_title), dialog(main).title);
            dialog(main).btn_positive.performClick();
            // Confirming the alert leaves the same home fragment on top, so no section was opened.
            assertSame(home, top(main));
        }
        main.getSupportFragmentManager().executePendingTransactions();
        // The news page opens its board with news type 1.
        assertEquals(1, ((MariaNewsFragment) top(main)).getArguments().getInt("News type key"));
        settle();
    }

    @Test
    public void coachMarkUntilItsBoxIsTicked() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // The first launch closes the mark without ticking it, so it returns on the next launch.
        // The second ticks area first, so the third launch, after the loop, shows none.
        for (int shown = 0; shown < 2; shown++) {
            HomeCoachMarkFragment mark = (HomeCoachMarkFragment) main.getSupportFragmentManager().findFragmentByTag("Home Coach Mark");
            // The drawer stays locked closed while the mark is on screen and unlocks once it is
            // closed.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
            if (shown == 1) mark.area.performClick();
            mark.close.performClick();
            assertNull(dialog(main));
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
            // Each pass builds a fresh MainActivity, which must decide again whether to show the
            // mark.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Home Coach Mark"));
        // Back on the home screen asks to log out
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.dialog_logout_title), dialog(main).title);
    }

    /** Enters the app as a guest from the login screen. */
    static MainActivity guest() {
        // The certified flag is stored before LoginActivity is built, and the test then expects a
        // LoginFragment on top of it.
        MariaHospitalApplication.getInstance().getStorage().putBoolean(LoginActivity.CERTIFICATED_KEY, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((LoginFragment) top(login)).guest_login.performClick();
        // Robolectric only records the started intent. MainActivity is built from that intent so
        // it receives whatever guest login put in it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }
}
