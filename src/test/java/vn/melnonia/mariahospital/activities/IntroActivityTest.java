/*
 * Drives IntroActivity against the server under four outcomes of its version check. When the
 * server reports the same version, the intro opens LoginActivity. A newer version shows the update
 * dialog, whose buttons either open a store page or just quit. A stopped server brings up the
 * network-error dialog, which leads on to login. A server whose handler throws leaves the intro
 * open. Every test that alters the shared server undoes the change in a finally block, so the
 * class's later tests see the default server.
 */
package vn.melnonia.mariahospital.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends StandInTestBase {

    @Test
    public void currentVersionOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitUntil(intro::isFinishing);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersStoreOrQuit() {
        // Raising the reported version brings up the update dialog; the finally block sets the
        // field back to "1.0" even if an assertion fails.
        server.api.currentVersion = "1.1";
        try {
            StatusDialogFragment dialog = updateDialog(Robolectric.buildActivity(IntroActivity.class).setup().get());
            IntroActivity intro = (IntroActivity) dialog.getActivity();
            dialog.btn_positive.performClick();
            Intent store = shadowOf(intro).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getData().toString(), store.getData().toString().endsWith("id=vn.melnonia.mariahospital"));
            assertTrue(intro.isFinishing());

            // A second IntroActivity is needed because the first one finished when its positive
            // button was pressed.
            dialog = updateDialog(Robolectric.buildActivity(IntroActivity.class).setup().get());
            intro = (IntroActivity) dialog.getActivity();
            dialog.btn_negative.performClick();
            assertNull(shadowOf(intro).getNextStartedActivity());
            assertTrue(intro.isFinishing());
        } finally {
            server.api.currentVersion = "1.0";
        }
    }

    private static StatusDialogFragment updateDialog(IntroActivity intro) {
        // The dialog is found by the tag the app gives it. One more idle after it appears runs the
        // work still queued behind it before its buttons are used.
        waitUntil(() -> intro.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag") != null);
        ShadowLooper.idleMainLooper();
        return (StatusDialogFragment) intro.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    @Test
    public void failedVersionCheckShowsTheNetworkErrorThenLogin() throws Exception {
        // With the server down, the version request fails at the network level. The server is
        // restarted in finally even if the wait times out, because later tests use it.
        server.stop();
        StatusDialogFragment dialog;
        try {
            dialog = updateDialog(Robolectric.buildActivity(IntroActivity.class).setup().get());
        } finally {
            server = StandInServer.start();
        }
        IntroActivity intro = (IntroActivity) dialog.getActivity();
        assertEquals(intro.getString(R.string.dialog_network_error_title), dialog.title);
        dialog.btn_positive.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void failingServerKeepsTheIntroUp() throws Exception {
        // Here the request reaches the server and fails there, unlike the stopped-server case
        // above.
        server.api.on("checkAppVersion", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            waitUntil(() -> MainActivityTest.dialog(intro) != null);
            // settle waits for the app's calls to end, so no reply reaches a later test.
            // Restarting the server afterwards drops this failing handler.
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertFalse(intro.isFinishing());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
