/*
 * Drives the IVF timeline screen, AlertVitroFragment, through a logged-in MainActivity against
 * StandInServer. It reaches the screen from the home pager and from the drawer, reads the day
 * bubbles and keep fields, and leaves through the FAQ and home buttons. The helpers fromDrawer and
 * loaded open the screen and block until its asynchronous reply shows, either a filled day-0
 * status or the error layout. Tests that change server answers must restore them: one puts the
 * cycle's day0 back in finally, the other restarts the shared server field so later tests start
 * clean.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.melnonia.mariahospital.activities.MainActivityTest.dialog;
import static vn.melnonia.mariahospital.activities.MainActivityTest.settle;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.LocalDate;

import app.alert.fragment.BaseFragment;
import app.alert.fragment.VitroFaqFragment;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertVitroFragmentTest extends StandInTestBase {

    @Test
    public void timelineFromHomePageWithFaqAndHome() {
        MainActivity main = logIn("김하나", "19880412", 1);
        HomeFragment home = (HomeFragment) top(main);
        // Page 2 of the home pager is chosen before select_btn is tapped, and the test expects the
        // timeline to open from it.
        home.mViewPager.setCurrentItem(2);
        home.select_btn.performClick();
        AlertVitroFragment vitro = loaded(main);
        // Expected values follow the first ivf cycle as served: day 0 is 2024-03-04, each bubble
        // is one day later, and keep_end_date is day 0 plus five years.
        assertEquals("2024-03-04", vitro.day_0_date.getText().toString());
        assertEquals("난자 채취", vitro.day_0_status.getText().toString());
        assertEquals("2024-03-05", vitro.day_1_date.getText().toString());
        assertEquals("이식일", vitro.day_3_status.getText().toString());
        assertEquals("3", vitro.keep_count.getText().toString());
        assertEquals("2029-03-04", vitro.keep_end_date.getText().toString());
        vitro.faq.performClick();
        // Idling runs the pending fragment transaction, so top(main) already reflects the FAQ
        // screen.
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof VitroFaqFragment);
        main.findViewById(R.id.vitro_faq_close).performClick();
        // Closing the FAQ must return the very same fragment instance, since Fragment equality is
        // identity.
        assertEquals(vitro, top(main));
        vitro.home.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void bubblesByStatusAndKeepFromDayEight() {
        // The cycle JSON is edited in place on the server, so its original day0 is kept and
        // restored in finally for the other tests.
        JsonObject cycle = server.api.data.getAsJsonArray("ivf").get(0).getAsJsonObject();
        String day0 = cycle.get("day0").getAsString();
        try {
            MainActivity main = logIn("김하나", "19880412", 1);
            // With day 0 seven days back, bubble 2 dates to today minus 5 (day 0 + 2), and
            // keep_count is still hidden.
            cycle.addProperty("day0", LocalDate.now().minusDays(7).toString());
            AlertVitroFragment vitro = fromDrawer(main);
            // 이식일 shows the icon, another status styles the bubble, NO DATA leaves it as inflated
            assertEquals(View.VISIBLE, vitro.day_3_img.getVisibility());
            assertEquals(View.GONE, vitro.day_2_img.getVisibility());
            assertEquals(LocalDate.now().minusDays(5).toString(), vitro.day_2_date.getText().toString());
            assertEquals("NO DATA", vitro.day_4_status.getText().toString());
            assertEquals("", vitro.day_4_date.getText().toString());
            assertEquals(View.GONE, vitro.keep_count.getVisibility());
            // One more day back reaches day 8, where keep_count appears and the end date becomes
            // day 0 plus five years.
            cycle.addProperty("day0", LocalDate.now().minusDays(8).toString());
            // A new instance is opened from the drawer so the changed day0 is fetched again.
            vitro = fromDrawer(main);
            assertEquals(View.VISIBLE, vitro.keep_count.getVisibility());
            assertEquals(LocalDate.now().minusDays(8).plusYears(5).toString(), vitro.keep_end_date.getText().toString());
        } finally {
            cycle.addProperty("day0", day0);
        }
    }

    @Test
    public void patientWithoutCycleGetsErrorLayout() {
        // This branch-2 patient has no cycle on the server, so the load ends in the error layout
        // instead of a day-0 status.
        AlertVitroFragment vitro = fromDrawer(logIn("이두리", "19910725", 2));
        waitUntil(() -> vitro.error_layout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, vitro.vitro_layout.getVisibility());
        assertEquals(View.INVISIBLE, vitro.vitro_notice.getVisibility());
    }

    private static AlertVitroFragment fromDrawer(MainActivity main) {
        main.navigationDrawerFragment.mBtnVitro.performClick();
        return loaded(main);
    }

    private static AlertVitroFragment loaded(MainActivity main) {
        ShadowLooper.idleMainLooper();
        AlertVitroFragment vitro = (AlertVitroFragment) top(main);
        // Waiting on either outcome lets one helper serve both the filled-timeline tests and the
        // no-cycle test.
        waitUntil(() -> vitro.day_0_status.length() > 0 || vitro.error_layout.getVisibility() == View.VISIBLE);
        return vitro;
    }

    @Test
    public void patientLoginOpensWithEmptyFields() {
        // The activity is built without any login, so the patient login must show empty name and
        // number fields.
        SecureLoginFragment login = patientLoginScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), BaseFragment.AlertType.VITRO);
        assertEquals(View.VISIBLE, login.layout_patient.getVisibility());
        assertEquals("", login.name.getText().toString());
        assertEquals("", login.number.getText().toString());
    }

    @Test
    public void leftScreenOrFailingServerKeepsTheAppUp() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Home is tapped before the timeline arrives: the reply finds the screen gone.
        main.navigationDrawerFragment.mBtnVitro.performClick();
        // Committing at once puts the timeline on top while its request is still outstanding, so
        // home is tapped before the reply.
        main.getSupportFragmentManager().executePendingTransactions();
        ((AlertVitroFragment) top(main)).home.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // settle and idling deliver the late reply to a screen no longer shown, and the test
        // passes if nothing throws and home stays on top.
        settle();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof HomeFragment);

        // Every getInfo call now throws IOException, and finally restarts the server so this
        // handler cannot leak into other tests.
        server.api.on("pocketivf/getInfo", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            main.navigationDrawerFragment.mBtnVitro.performClick();
            ShadowLooper.idleMainLooper();
            AlertVitroFragment vitro = (AlertVitroFragment) top(main);
            // A dialog on main marks the reported failure, after which the views are checked
            // untouched.
            waitUntil(() -> dialog(main) != null);
            settle();
            ShadowLooper.idleMainLooper();
            // as after a failed call: the views stay as inflated
            assertEquals("", vitro.day_0_status.getText().toString());
            assertEquals(View.GONE, vitro.error_layout.getVisibility());

            // the patient login of the IVF alert, answered by a missing page (404)
            server.api.on("pocketivf/getInfo", null);
            SecureLoginFragment login = patientLogin(main, BaseFragment.AlertType.VITRO);
            waitUntil(() -> login.dialogShowing);
            assertSame(login, top(main));
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }

    /** Opens the patient login of that type. */
    static SecureLoginFragment patientLoginScreen(MainActivity main, BaseFragment.AlertType type) {
        SecureLoginFragment login = SecureLoginFragment.newInstance();
        Bundle args = new Bundle();
        // The alert type is passed as its ordinal under "Secure login key", which ties the screen
        // to the enum's declaration order.
        args.putInt("Secure login key", type.ordinal());
        login.setArguments(args);
        BaseFragment.replaceFragment(main, login);
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** Opens the patient login of that type and logs 김하나 of branch 1 in. */
    static SecureLoginFragment patientLogin(MainActivity main, BaseFragment.AlertType type) {
        SecureLoginFragment login = patientLoginScreen(main, type);
        // The first entry of main.getItems() is picked as the branch, matching branch 1 in the doc
        // comment.
        login.onLoginItemSelected(main.getItems().get(0));
        login.name.setText("김하나");
        login.number.setText("19880412");
        // Returns straight after the tap without waiting, so callers wait for the outcome
        // themselves, as the 404 case does on dialogShowing.
        login.btn_login.performClick();
        return login;
    }
}
