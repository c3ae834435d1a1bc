/*
 * Tests MainActivity and the pieces it shares with the login screens: which toolbar buttons each
 * home tab and the therapy screen show, the drawer, and log out. They also check the news screen
 * opened over a level-2 screen, hiding the keyboard on a touch outside the field, and the
 * network-error dialog's title for each code. The static helpers dialog, drawerShown and settle
 * are also used by the other test classes. settle reaches through the Retrofit proxy to OkHttp's
 * dispatcher to wait for calls in flight.
 */
package vn.melnonia.mariahospital.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentActivity;

import com.squareup.okhttp.Dispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import app.alert.fragment.BaseFragment;
import app.alert.fragment.VitroFaqFragment;
import app.api.ApiClient;
import retrofit.Retrofit;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.HomeFragment;
import vn.melnonia.mariahospital.fragments.LoginFragment;
import vn.melnonia.mariahospital.fragments.MariaNewsFragment;
import vn.melnonia.mariahospital.fragments.TherapyFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTestBase {

    @Test
    public void toolbarButtonsAndModes() {
        MariaHospitalApplication.getInstance().getStorage().putBoolean("Home coach mark", false);
        MainActivity main = logIn("김하나", "19880412", 1);
        assertEquals("캘린더", main.mTitle.getText().toString());
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        HomeFragment home = (HomeFragment) top(main);
        // the buttons menu, log out, go home and back in the modes of tabs 1 to 4
        String[] modes = {"1100", "0010", "0001", "1010"};
        for (int tab = 1; tab <= 4; tab++) {
            home.navigateToTab(tab);
            assertEquals(modes[tab - 1], buttons(main));
        }
        home.navigateToTab(1);

        main.findViewById(R.id.toolbar_home_button).performClick();
        // drawerShown advances the clock so the slide has finished before visibility is read; a
        // click on the drawer's therapy item then closes the drawer.
        assertTrue(drawerShown(main));
        main.navigationDrawerFragment.mBtnTheraphy.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(drawerShown(main));
        assertTrue(top(main) instanceof TherapyFragment);
        // The therapy screen shows the same buttons as home's tab 2.
        assertEquals(modes[1], buttons(main));
        ((TherapyFragment) top(main)).navigateToTab(3);
        // Back from the therapy screen's tab 3 returns to HomeFragment rather than to the therapy
        // screen's earlier tab.
        main.findViewById(R.id.toolbar_back_button).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top(main) instanceof HomeFragment);
        main.navigationDrawerFragment.mBtnTheraphy.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.toolbar_go_home).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top(main) instanceof HomeFragment);
        assertEquals(modes[0], buttons(main));

        main.findViewById(R.id.toolbar_log_out).performClick();
        StatusDialogFragment logout = dialog(main);
        assertEquals(main.getString(R.string.dialog_logout_title), logout.title);
        // The negative button only dismisses the dialog; the positive one below finishes the
        // activity.
        logout.btn_negative.performClick();
        assertNull(dialog(main));
        assertFalse(main.isFinishing());
        main.findViewById(R.id.toolbar_log_out).performClick();
        dialog(main).btn_positive.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOpensTheNewsOverAScreenOfAnotherLevel() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // the back stack holds only a screen of level 2, none named like the news screen's level
        VitroFaqFragment faq = VitroFaqFragment.newInstance();
        faq.setLevel(2);
        BaseFragment.addFragment(main, faq);
        main.getSupportFragmentManager().executePendingTransactions();
        main.navigationDrawerFragment.news.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(top(main) instanceof MariaNewsFragment);
        // A single back-stack entry after opening the news means the level-2 screen's entry did
        // not stay beneath it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // The news screen sends requests; settle lets them end here rather than answer into the
        // next test.
        settle();
    }

    @Test
    public void keyboardHidesOnATouchOutsideTheField() {
        MariaHospitalApplication.getInstance().getStorage().putBoolean(LoginActivity.CERTIFICATED_KEY, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = ((LoginFragment) top(login)).et_patient_number;
        // LoginFragment gives the patient number field the focus when it is shown.
        assertTrue(field.hasFocus());
        // Robolectric's activity reports the focused view only when told
        shadowOf(login).setCurrentFocus(field);
        InputMethodManager keyboard = login.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        // A touch at the field's centre keeps the keyboard up; the one below lands 40 px under the
        // field's bottom edge, outside it, and must hide the keyboard.
        touch(login, at[0] + field.getWidth() / 2, at[1] + field.getHeight() / 2);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        touch(login, at[0] + field.getWidth() / 2, at[1] + field.getHeight() + 40);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void networkErrorDialogByCode() {
        MariaHospitalApplication.getInstance().getStorage().putBoolean(LoginActivity.CERTIFICATED_KEY, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] codes = {{"300", login.getString(R.string.error_300_login_title)}, {"Activity not found", "카카오톡이 설치되어 있지 않습니다."},
                {"Missing info", "상담글 등록 실패"}, {"other", ""}};
        for (String[] code : codes) {
            login.showNetworkError(code[0]);
            // The title checked is the first code's even though "401" is shown after it, so this
            // second call does not replace the dialog already up.
            login.showNetworkError("401");
            StatusDialogFragment dialog = dialog(login);
            assertEquals(code[1], dialog.title);
            // Every one of these dialogs has only the positive button.
            assertEquals(View.GONE, dialog.btn_negative.getVisibility());
            dialog.btn_positive.performClick();
            assertNull(dialog(login));
        }
        // "300" has its texts only on the login screens
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showNetworkError("300");
        assertEquals("", dialog(main).title);
    }

    /** The status dialog shown once the main looper has run. */
    public static StatusDialogFragment dialog(FragmentActivity activity) {
        // Dialogs are added by posted transactions, so the looper is idled first; the result is
        // null when no dialog is up.
        ShadowLooper.idleMainLooper();
        return (StatusDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    /** Whether the drawer is out once its slide has run. */
    public static boolean drawerShown(MainActivity main) {
        // Robolectric's SystemClock.sleep advances the fake clock. computeScroll then moves the
        // drawer to where its slide stands at that time.
        SystemClock.sleep(1000);
        main.drawerLayout.computeScroll();
        return main.drawerLayout.isDrawerVisible(GravityCompat.START);
    }

    /**
     * Waits until the app's calls have ended without running their replies, so that no reply of a
     * screen opened here lands in a later test (the queued ones go with this test's looper).
     */
    public static void settle() throws Exception {
        // ApiClient.api is a dynamic proxy. The code reads its handler's this$0 field as the
        // Retrofit that made it, which gives the OkHttp client and its Dispatcher.
        Object handler = Proxy.getInvocationHandler(ApiClient.api);
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher calls = ((Retrofit) retrofit.get(handler)).client().getDispatcher();
        // Both counts must reach zero: a call still waiting in the queue would start later and
        // could answer into the next test.
        while (calls.getRunningCallCount() + calls.getQueuedCallCount() > 0) {
            Thread.sleep(10);
        }
    }

    private static String buttons(MainActivity main) {
        String shown = "";
        for (int id : new int[] {R.id.toolbar_home_button, R.id.toolbar_log_out, R.id.toolbar_go_home, R.id.toolbar_back_button}) {
            shown += main.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return shown;
    }

    private static void touch(LoginActivity login, float x, float y) {
        // Only an ACTION_UP event is sent, at the given screen coordinates, straight to the
        // activity's dispatchTouchEvent.
        login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
