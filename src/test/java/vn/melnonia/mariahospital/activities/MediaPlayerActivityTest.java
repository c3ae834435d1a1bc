/*
 * Checks MediaPlayerActivity from both the therapy list and a direct intent. The music test logs
 * in, opens the music list, taps its second row and checks the extras of the intent that row
 * starts. It then plays that intent and checks the log the server stores on the patient, the back
 * key, tap-toggled controls, key seeking and the finish at the end. A yoga intent stays at its end
 * until back is pressed, and a failing log request shows a dialog without closing the player.
 * press and tap send down/up pairs, as a real key press or touch would.
 */
package vn.melnonia.mariahospital.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.TherapyFragment;
import vn.melnonia.mariahospital.fragments.TherapyListFragment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest extends StandInTestBase {

    static void press(MediaPlayerActivity player, int key) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    static void tap(MediaPlayerActivity player) {
        // Both events go to the player's root view at (10, 10), as a single tap.
        player.root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void musicFromItsRowPlaysToTheEnd() {
        MainActivity main = logIn("김하나", "19880412", 1);
        JsonObject patient = server.api.patient("김하나", "19880412", "1");
        MariaHospitalApplication.getInstance().getStorage().putBoolean("Therapy coachmark", false);
        MariaHospitalApplication.getInstance().getStorage().putLong("Therapy coach mark last skip in millisecond", Long.MAX_VALUE);
        main.navigationDrawerFragment.mBtnTheraphy.performClick();
        ShadowLooper.idleMainLooper();
        ((TherapyFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).music_btn.performClick();
        ShadowLooper.idleMainLooper();
        TherapyListFragment list = (TherapyListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list fills from the server's reply, so the test waits for all three rows; index 1 is
        // the second row, which carries seq 2 and music_02.wav.
        waitUntil(() -> list.mListView.getChildCount() == 3);
        list.mListView.performItemClick(list.mListView.getChildAt(1), 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("Therapy media type", 0));
        assertEquals(2, intent.getLongExtra("Therapy media seq", 0));
        assertEquals("therapy/music_02.wav", intent.getStringExtra("Therapy media url"));

        // Seeking by keys comes from a D-pad, which takes the device out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        try {
            // The wait needs the full 240 000 ms duration and the therapy_log the server writes
            // into the patient's JSON. The log shows that the player reported seq 2.
            waitUntil(() -> player.player.getDuration() == 240000 && patient.has("therapy_log"));
            assertEquals(2, patient.getAsJsonArray("therapy_log").get(0).getAsJsonObject().get("seq").getAsInt());
            press(player, KeyEvent.KEYCODE_BACK);
            // Back during playback leaves the player open.
            assertFalse(player.isFinishing());

            tap(player);
            assertTrue(player.mediaController.isShowing());
            tap(player);
            assertFalse(player.mediaController.isShowing());
            // The position runs with the clock; a key press takes a few ms of it.
            long at = player.player.getCurrentPosition();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(at + 10000, player.player.getCurrentPosition(), 100);
            press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(at + 25000, player.player.getCurrentPosition(), 100);
            assertTrue(player.mediaController.isShowing());
            press(player, KeyEvent.KEYCODE_MEDIA_REWIND);
            assertEquals(at + 20000, player.player.getCurrentPosition(), 100);

            // Another 220 s brings the position to at + 240000, past the 240 000 ms duration, so
            // music finishes on its own.
            ShadowLooper.idleMainLooper(220, TimeUnit.SECONDS);
            assertTrue(player.isFinishing());
        } finally {
            // The log is removed from the shared patient object, so later tests start without it.
            patient.remove("therapy_log");
        }
    }

    @Test
    public void yogaStaysAtTheEndAndBackLeavesAfterASecond() {
        // Built directly, without logging in: type 2 with seq 4 plays yoga_01.wav.
        Intent yoga = new Intent().putExtra("Therapy media type", 2).putExtra("Therapy media seq", 4L)
                .putExtra("Therapy media url", "therapy/yoga_01.wav");
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, yoga).setup().get();
        waitUntil(() -> player.player.getDuration() == 420000);
        // 421 s is one second past the 420 000 ms duration. The position stays at the end and,
        // unlike music, the player stays open.
        ShadowLooper.idleMainLooper(421, TimeUnit.SECONDS);
        assertEquals(420000, player.player.getCurrentPosition());
        assertFalse(player.isFinishing());
        press(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
    }

    @Test
    public void failingLogServerKeepsThePlayerUp() throws Exception {
        // Only the log request fails, so playback setup runs but a dialog appears.
        server.api.on("pockettherapy/setLog", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            Intent yoga = new Intent().putExtra("Therapy media type", 2).putExtra("Therapy media seq", 4L)
                    .putExtra("Therapy media url", "therapy/yoga_01.wav");
            MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, yoga).setup().get();
            waitUntil(() -> MainActivityTest.dialog(player) != null);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertFalse(player.isFinishing());
        } finally {
            // Restarting the server drops the failing handler for the tests that follow.
            server.stop();
            server = StandInServer.start();
        }
    }
}
