/*
 * Tests how LoginActivity waits for a Firebase messaging token. With the instance id deleted, the
 * activity shows a progress dialog and starts a service. If a token exists when
 * FcmTokenRefreshService runs on that started intent, the progress closes and no timeout dialog
 * follows. If no token arrives, a timeout dialog offers retry, which starts the service again, or
 * quit, which finishes the activity.
 */
package vn.melnonia.mariahospital.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenRefreshServiceTest extends StandInTestBase {

    @Test
    public void tokenThatComesLateReachesCertification() throws IOException {
        // Deleting the instance id leaves no token, so login has to wait.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // Creates a token before the service runs, as if it arrived late.
        FirebaseInstanceId.getInstance().getToken("sender", "*");
        // Runs the service on the exact intent the activity started, with flags 0 and start id 1.
        Robolectric.buildService(FcmTokenRefreshService.class, shadowOf(login).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> !progress.isShowing());
        // Idles 10 seconds past the wait, and the latest dialog must still be the progress one, so
        // no timeout dialog appeared after the token arrived.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noTokenTimesOutWithRetryOrQuit() throws IOException {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(shadowOf(login).getNextStartedService());
        // With no token, 10 seconds of looper time bring the timeout dialog. Its positive button
        // starts the service again, and after a second timeout its negative button finishes the
        // activity.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(login).getNextStartedService());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }
}
