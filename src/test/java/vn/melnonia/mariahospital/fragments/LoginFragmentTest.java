/*
 * Drives the login screen end to end. A known patient logs in, MainActivity starts and the session
 * fields are stored. An unknown number raises an authentication dialog and stores nothing. A
 * server failure keeps the login screen open. logInAs performs the branch pick and form input
 * shared by all three tests. The failing test restarts the server in finally so its throwing
 * handler does not reach later tests.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import app.map.SettingsStore;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.dialogs.LoginDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends StandInTestBase {

    @Test
    public void patientLogsInAndMainOpens() {
        SettingsStore storage = MariaHospitalApplication.getInstance().getStorage();
        // Set to true beforehand so the last check shows that a patient login clears the guest
        // flag.
        storage.putBoolean("Guest is using app", true);
        LoginActivity login = logInAs(2, "이두리", "19910725");
        // A successful login finishes LoginActivity after starting MainActivity.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("19910725", storage.getString("Login patient number", null));
        assertEquals("이두리", storage.getString("Login patient name", null));
        assertEquals("Sample Clinic B", storage.getString("Login hospital name", null));
        assertEquals("02-555-0002", storage.getString("Login hospital phone", null));
        // The branch is stored as a long and must match the branch picked in the dialog.
        assertEquals(2, storage.getLong("Login patient's branch", 0));
        assertFalse(storage.getBoolean("Guest is using app", true));
    }

    @Test
    public void unknownPatientGetsAuthenticationFailed() {
        // Branch 1's registered number with the last digit changed, so the server knows no such
        // patient.
        LoginActivity login = logInAs(1, "김하나", "19880413");
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag") != null);
        ShadowLooper.idleMainLooper();
        StatusDialogFragment dialog = (StatusDialogFragment) login.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
        assertEquals("인증 실패", dialog.tv_title.getText().toString());
        assertFalse(login.isFinishing());
        // A failed login stores no patient number.
        assertNull(MariaHospitalApplication.getInstance().getStorage().getString("Login patient number", null));
    }

    /** On a certified device: picks the branch in the branch dialog, types name and number, taps login. */
    static LoginActivity logInAs(int branch, String name, String number) {
        // The certified flag is stored before the activity is built, so the login fragment is in
        // the container when it is read below.
        MariaHospitalApplication.getInstance().getStorage().putBoolean(LoginActivity.CERTIFICATED_KEY, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Tapping the branch field opens the branch list dialog under the tag "dialog". Idling the
        // looper commits it before it is looked up.
        fragment.tv_patient_branch_name.performClick();
        ShadowLooper.idleMainLooper();
        ((LoginDialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog")).lv.performItemClick(null, branch - 1, 0);
        fragment.et_patient_name.setText(name);
        fragment.et_patient_number.setText(number);
        // Returns right after the tap without waiting for the reply; each caller waits for its own
        // outcome.
        fragment.btn_login.performClick();
        return login;
    }

    @Test
    public void failingServerKeepsTheLogin() throws Exception {
        server.api.on("usersession/login", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            LoginActivity login = logInAs(2, "이두리", "19910725");
            waitUntil(() -> MainActivityTest.dialog(login) != null);
            // Flushes the error dialog so the checks below see the final state.
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertFalse(login.isFinishing());
            assertNull(MariaHospitalApplication.getInstance().getStorage().getString("Login patient number", null));
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
