/*
 * Covers SMS-code certification of a patient in LoginActivity against StandInServer. The cases are
 * the first run from IntroActivity, a code filled in from an incoming SMS, a wrong code, an
 * expired timer, a missing field and a failing server. requestCode fills CertificationFragment
 * through fill(), which also picks the branch in its dialog, then waits until the timer dialog is
 * usable. notice() waits for the dialog tagged NoticeDialogTag and returns it, so its type can be
 * compared by ordinal. Tests that replace server handlers restart the server in finally.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.map.SettingsStore;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.IntroActivity;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.dialogs.CertificationTimerDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.LoginDialogFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class CertificationFragmentTest extends StandInTestBase {

    @Test
    public void firstRunCertifiesWithTheCodeFromTheSms() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // IntroActivity finishes by itself after starting LoginActivity, whose intent is replayed
        // to build the login.
        waitUntil(intro::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        CertificationTimerDialogFragment timer = requestCode(login, 1, "김하나", "19880412", "01012345678");
        // getItems holds the eleven branches offered in the branch dialog.
        assertEquals(11, login.getItems().size());
        // Two minutes minus 25 s is 01:35; 01:34 is also accepted in case a tick lands on the
        // boundary.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertTrue(timer.timer.getText().toString().matches("01:3[45]"));

        // The input already holds the code, which is saved and then cleared so only the SMS can
        // fill it back.
        String code = timer.input.getText().toString();
        timer.input.setText("");
        // The assertion below expects the code to be taken from this message body into the input.
        login.sendBroadcast(sms("15880000", "[Sample Clinic A] 인증번호는 " + code + " 입니다."));
        ShadowLooper.idleMainLooper();
        assertEquals(code, timer.input.getText().toString());
        timer.btn.performClick();
        StatusDialogFragment status = notice(login);
        assertEquals(StatusDialogFragment.DialogType.CER_SUCCEED.ordinal(), status.type);
        // The patient record must now hold push_key equal to the device's Firebase token; remove()
        // reads it and drops it from the server's record.
        JsonObject patient = server.api.patient("김하나", "19880412", "1");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), patient.remove("push_key").getAsString());

        status.btn_positive.performClick();
        ShadowLooper.idleMainLooper();
        LoginFragment loginFragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("Sample Clinic A", loginFragment.tv_patient_branch_name.getText().toString());
        SettingsStore storage = MariaHospitalApplication.getInstance().getStorage();
        // Certification must leave both the certified flag and the patient number in
        // SettingsStore.
        assertTrue(storage.getBoolean(LoginActivity.CERTIFICATED_KEY, false));
        assertEquals("19880412", storage.getString("Login patient number", null));

        // Back on the login screen asks to log out instead of finishing the activity.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StatusDialogFragment.DialogType.LOGOUT_ALERT.ordinal(), notice(login).type);
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCodeIsMarkedAndNothingIsRegistered() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CertificationTimerDialogFragment timer = requestCode(login, 2, "이두리", "19910725", "01023456789");
        timer.input.setText("0000");
        timer.btn.performClick();
        // On a wrong code the timer dialog stays and shows its error, no notice dialog opens, and
        // no push_key is stored.
        waitUntil(() -> timer.error.getVisibility() == View.VISIBLE);
        assertTrue(timer.isAdded());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag"));
        assertFalse(server.api.patient("이두리", "19910725", "2").has("push_key"));
    }

    @Test
    public void expiredTimerShowsTheFailureDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CertificationTimerDialogFragment timer = requestCode(login, 5, "박세나", "19850101", "01034567890");
        // Idling past the two-minute countdown must dismiss the timer and show CER_FAILED.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertFalse(timer.isAdded());
        assertEquals(StatusDialogFragment.DialogType.CER_FAILED.ordinal(), notice(login).type);
    }

    @Test
    public void missingFieldSendsNothingAndUnknownPatientFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CertificationFragment fragment = (CertificationFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // With the phone field empty no request goes out, so certPatientNumber stays null.
        fill(login, fragment, 1, "김하나", "19880412", "");
        assertNull(fragment.certPatientNumber);

        // A phone number unknown for this patient yields CER_FAILED and no timer dialog.
        fragment.patient_phone.setText("01099999999");
        fragment.btn.performClick();
        assertEquals(StatusDialogFragment.DialogType.CER_FAILED.ordinal(), notice(login).type);
        assertNull(fragment.timerDialog);
    }

    /** Fills the form, picking the branch in the branch dialog, and taps the request button. */
    static void fill(LoginActivity login, CertificationFragment fragment, int branch, String name, String birth, String phone) {
        fragment.branch_name.performClick();
        ShadowLooper.idleMainLooper();
        LoginDialogFragment branches = (LoginDialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog");
        // List positions start at 0 while branches count from 1, so branch 1 is row 0.
        branches.lv.performItemClick(null, branch - 1, 0);
        fragment.patient_name.setText(name);
        fragment.patient_number.setText(birth);
        fragment.patient_phone.setText(phone);
        fragment.btn.performClick();
    }

    static CertificationTimerDialogFragment requestCode(LoginActivity login, int branch, String name, String birth, String phone) {
        CertificationFragment fragment = (CertificationFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fill(login, fragment, branch, name, birth, phone);
        // Waiting on input as well lets callers use the dialog's views straight away.
        waitUntil(() -> fragment.timerDialog != null && fragment.timerDialog.input != null);
        return fragment.timerDialog;
    }

    static StatusDialogFragment notice(LoginActivity login) {
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag") != null);
        ShadowLooper.idleMainLooper();
        return (StatusDialogFragment) login.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    /** An SMS_RECEIVED broadcast as the telephony stack sends it: one SMS-DELIVER PDU (UCS-2 text). */
    static Intent sms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the second one in the high nibble, and an odd count
        // pads the last high nibble with 0xF. For example, "15880000" gives 0x51, 0x88, 0x00,
        // 0x00.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        // UTF-16BE gives two bytes per character here, the byte form the UCS-2 body needs.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.writeBytes(new byte[] {0, 8, 0x52, 0x10, 0x21, 0x51, 0x01, 0x20, 0});
        // write keeps only the low byte of body.length, so texts over 127 characters would get a
        // wrong length.
        pdu.write(body.length);
        pdu.writeBytes(body);
        // The "format" extra tells the receiver to parse the pdus as 3GPP PDUs.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void failingServerMarksTheCodeAndKeepsTheForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CertificationTimerDialogFragment timer = requestCode(login, 1, "김하나", "19880412", "01012345678");
        CertificationFragment fragment = (CertificationFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Both authentication endpoints throw, so confirming the code and asking for a new one
        // each fail.
        server.api.on("authentication/user", call -> {
            throw new IOException("test: the server fails");
        });
        server.api.on("authentication/userNumber", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            // the code sent to a failing server is marked, as after a failed call
            timer.btn.performClick();
            // As with a wrong code, the timer stays open with its error shown; the notice that
            // appears alongside is dismissed before the next step.
            waitUntil(() -> timer.error.getVisibility() == View.VISIBLE);
            assertTrue(timer.isAdded());
            notice(login).btn_positive.performClick();

            // a new code asked of it: no new timer and no failure dialog
            fragment.btn.performClick();
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            // The same timer instance is kept, and the failure is reported as NETWORK_ERROR, not
            // CER_FAILED.
            assertSame(timer, fragment.timerDialog);
            assertEquals(StatusDialogFragment.DialogType.NETWORK_ERROR.ordinal(), notice(login).type);
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}
