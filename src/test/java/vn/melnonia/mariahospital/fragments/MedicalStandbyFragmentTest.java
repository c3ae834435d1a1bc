/*
 * Checks the waiting-number screen. It reads this patient's place in the server's waiting queue,
 * shows either the standby panel or the error panel, and refreshes on demand. A lost session leads
 * back to login. The tests change the server's shared waiting array directly and undo each change
 * in finally. fromDrawer is the shared way in. The failing test restarts the server instead.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import app.api.ApiClient;
import standin.StandInServer;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MedicalStandbyFragmentTest extends StandInTestBase {

    @Test
    public void waitingNumberFromDrawerRefreshAndHome() {
        MainActivity main = logIn("김하나", "19880412", 1);
        MedicalStandbyFragment standby = fromDrawer(main);
        waitUntil(() -> standby.standbyScreen.getVisibility() == View.VISIBLE);
        // Patient 1 is third in the queue seeded on the server.
        assertEquals("3", standby.wait_number.getText().toString());
        assertTrue(standby.time.getText().toString().endsWith(" 09:40"));
        assertTrue(standby.doctor.getText().toString().endsWith(" 김정민"));
        JsonArray queue = server.api.data.getAsJsonArray("waiting");
        // Removing the head of the queue moves this patient up from 3 to 2. The entry is added
        // back in finally even if the wait fails.
        JsonElement first = queue.remove(0);
        try {
            standby.btn_refresh.performClick();
            waitUntil(() -> standby.wait_number.getText().toString().equals("2"));
        } finally {
            queue.add(first);
        }
        standby.home.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof HomeFragment);
    }

    @Test
    public void notWaitingShowsErrorPanelUntilOrdered() {
        // Branch 2's patient has no queue entry. The screen shows its error panel and no dialog.
        MedicalStandbyFragment standby = fromDrawer(logIn("이두리", "19910725", 2));
        waitUntil(() -> standby.errorScreen.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, standby.standbyScreen.getVisibility());
        assertNull(standby.getActivity().getSupportFragmentManager().findFragmentByTag("NoticeDialogTag"));
        // An order entry for this patient's branch and number puts the patient in the queue, and
        // the refresh then shows wait number 1.
        JsonObject order = new JsonObject();
        order.addProperty("branch", 2);
        order.addProperty("birth", "19910725");
        order.addProperty("doctor", "박준호");
        order.addProperty("order_time", "11:00:00");
        JsonArray queue = server.api.data.getAsJsonArray("waiting");
        queue.add(order);
        try {
            standby.btn_refresh.performClick();
            waitUntil(() -> standby.standbyScreen.getVisibility() == View.VISIBLE);
            assertEquals("1", standby.wait_number.getText().toString());
            assertEquals(View.GONE, standby.errorScreen.getVisibility());
        } finally {
            // Removes the added order so the shared queue is back as it was.
            queue.remove(order);
        }
    }

    @Test
    public void lostSessionOpensSessionDialog() {
        MedicalStandbyFragment standby = fromDrawer(logIn("김하나", "19880412", 1));
        waitUntil(() -> standby.standbyScreen.getVisibility() == View.VISIBLE);
        // Resetting the client drops the session. The refresh shows the error panel and a
        // session-expired dialog whose button starts LoginActivity.
        ApiClient.reset();
        standby.btn_refresh.performClick();
        waitUntil(() -> standby.errorScreen.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        MainActivity main = (MainActivity) standby.getActivity();
        StatusDialogFragment dialog = (StatusDialogFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
        assertEquals("세션 만료", dialog.title);
        dialog.btn_positive.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static MedicalStandbyFragment fromDrawer(MainActivity main) {
        main.navigationDrawerFragment.mBtnStandby.performClick();
        // The drawer click only queues the transaction, so the looper is idled before top(main) is
        // read.
        ShadowLooper.idleMainLooper();
        return (MedicalStandbyFragment) top(main);
    }

    @Test
    public void failingServerShowsTheNetworkError() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // The wait-number call throws, so opening the screen ends in the network error dialog.
        server.api.on("did/getWaitNumber", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            MedicalStandbyFragment standby = fromDrawer(main);
            waitUntil(() -> standby.dialogShowing);
            // as after a failed call: both panels stay as they were
            assertEquals(View.INVISIBLE, standby.standbyScreen.getVisibility());
            assertEquals(View.GONE, standby.errorScreen.getVisibility());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
