/*
 * Checks the test-result screen. It shows the values of the patient's latest result and draws a
 * marker on an age/AMH chart. The FSH popup swaps with the chart. A patient without results sees
 * the error container. Leaving early or a failing server must not crash the app. loaded waits for
 * either outcome, and marker gives the chart bitmap for pixel checks. Changes to the server's
 * results data are restored in finally, and the failing test restarts the server.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static vn.melnonia.mariahospital.activities.MainActivityTest.dialog;
import static vn.melnonia.mariahospital.activities.MainActivityTest.settle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import app.alert.fragment.BaseFragment;
import standin.StandInServer;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which the getPixel checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyResultFragmentTest extends StandInTestBase {
    /**
     * The colour the chart's marker is expected to be drawn in.
     */
    private static final int MARKER = Color.parseColor("#ff5653");

    @Test
    public void resultFromHomePageWithFshPopupAndHome() {
        MainActivity main = logIn("김하나", "19880412", 1);
        HomeFragment home = (HomeFragment) top(main);
        // Page 7 of the home pager opens the result screen.
        home.mViewPager.setCurrentItem(7);
        home.select_btn.performClick();
        MyResultFragment result = loaded(main);
        assertEquals("검사일자 : 2024-03-05", result.date.getText().toString());
        assertEquals("3.4", result.test_value.getText().toString());
        assertEquals("7.2", result.overal.getText().toString());
        assertEquals("1.7", result.limit_lower.getText().toString());
        assertEquals("134.8", result.limit_upper.getText().toString());
        // born 1988-04-12, 35 at the test: age index 3; AMH 3.4 of the chart's 12
        assertEquals(MARKER, marker(result).getPixel(110 + 128 * 3, Math.round(529 - 481 * 3.4f / 12)));
        result.fsh.performClick();
        assertEquals(View.VISIBLE, result.popup.getVisibility());
        // The FSH popup replaces the chart until it is closed.
        assertEquals(View.GONE, result.chart_holder.getVisibility());
        result.popup_close.performClick();
        assertEquals(View.VISIBLE, result.chart_holder.getVisibility());
        result.home.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void markerFollowsAgeIndexAndAmh() {
        JsonObject test = server.api.data.getAsJsonArray("results").get(0).getAsJsonObject();
        JsonObject kept = test.deepCopy();
        // An early test date gives age index 0, and AMH 12 is the top of the scale. The marker
        // moves to x = 110 and y = 529 - 481 * 12 / 12 = 48.
        test.addProperty("date", "2008-05-01");
        test.addProperty("amh", 12);
        try {
            Bitmap chart = marker(fromDrawer(logIn("김하나", "19880412", 1)));
            assertEquals(MARKER, chart.getPixel(110, 48));
            // The spot where the usual result's marker sits is no longer painted.
            assertTrue(chart.getPixel(110 + 128 * 3, 392) != MARKER);
        } finally {
            // The saved deep copy puts the shared result back for other tests.
            test.addProperty("date", kept.get("date").getAsString());
            test.add("amh", kept.get("amh"));
        }
    }

    @Test
    public void patientWithoutResultGetsErrorContainer() {
        MyResultFragment result = fromDrawer(logIn("이두리", "19910725", 2));
        assertEquals(View.VISIBLE, result.container_error.getVisibility());
        assertEquals(View.GONE, result.container_result.getVisibility());
    }

    private static MyResultFragment fromDrawer(MainActivity main) {
        main.navigationDrawerFragment.mBtnTest.performClick();
        return loaded(main);
    }

    private static MyResultFragment loaded(MainActivity main) {
        ShadowLooper.idleMainLooper();
        MyResultFragment result = (MyResultFragment) top(main);
        // Returns when either the date is filled in or the error container is shown, so it serves
        // patients with and without results.
        waitUntil(() -> result.date.length() > 0 || result.container_error.getVisibility() == View.VISIBLE);
        return result;
    }

    private static Bitmap marker(MyResultFragment result) {
        // The chart is an ImageView holding a BitmapDrawable, whose bitmap is read pixel by pixel.
        return ((BitmapDrawable) result.chart.getDrawable()).getBitmap();
    }

    @Test
    public void leftScreenOrFailingServerKeepsTheAppUp() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Home is tapped before the result arrives: the reply finds the screen gone.
        main.navigationDrawerFragment.mBtnTest.performClick();
        // Commits the result screen so its home button can be tapped before the reply arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        ((MyResultFragment) top(main)).home.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // Settles the reply that arrives after the screen has gone. The home screen must still be
        // on top afterwards.
        settle();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof HomeFragment);

        server.api.on("pockettest/getResult", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            main.navigationDrawerFragment.mBtnTest.performClick();
            ShadowLooper.idleMainLooper();
            MyResultFragment result = (MyResultFragment) top(main);
            waitUntil(() -> dialog(main) != null);
            settle();
            ShadowLooper.idleMainLooper();
            // as after a failed call: the views stay as inflated
            assertEquals(0, result.date.length());
            // The failed call hides nothing and fills nothing: the date is empty and the error
            // container stays hidden.
            assertEquals(View.GONE, result.container_error.getVisibility());

            // the patient login of the test result, answered by a missing page (404)
            server.api.on("pockettest/getResult", null);
            SecureLoginFragment login = AlertVitroFragmentTest.patientLogin(main, BaseFragment.AlertType.RESULT);
            // The result branch of the patient login raises its dialog and stays on top, so no
            // result screen follows.
            waitUntil(() -> login.dialogShowing);
            assertSame(login, top(main));
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
