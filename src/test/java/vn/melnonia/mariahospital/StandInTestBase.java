/*
 * Gives each test class one running StandInServer, started before its first test and stopped after
 * its last. Before every test it clears ApiClient's static fields, so the app builds a new client
 * for that test. It also offers helpers that log in through LoginFragment, fetch the screen in the
 * fragment container, and run the main looper until a condition holds. waitUntil is the loop the
 * other helpers build on: logIn uses it to wait for the login reply, and waitPassing wraps it with
 * clock advances.
 */
package vn.melnonia.mariahospital;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import standin.StandInServer;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.LoginFragment;

/** Base of the tests that run the app against the stand-in server (stubs/server). */
public abstract class StandInTestBase {
    /**
     * Static because JUnit's class-level hooks are static. Subclasses that stop it must assign a
     * new instance here, since later tests and stopServer read this field.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void newClient() {
        // ApiClient keeps its client in statics, which outlive each test's application.
        ApiClient.api = null;
        ApiClient.interceptor = null;
    }

    /**
     * Logs a patient of stubs/server/data.json in through LoginFragment, as on a certified device,
     * and returns the MainActivity that the login opens.
     */
    public static MainActivity logIn(String name, String birthNumber, int branch) {
        // With this flag set, LoginActivity shows LoginFragment rather than the certificate
        // screen, which the cast below relies on.
        MariaHospitalApplication.getInstance().getStorage().putBoolean(LoginActivity.CERTIFICATED_KEY, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginFragment fragment = (LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // branch counts from 1: branch 1 selects getItems().get(0).
        fragment.setBranch(login.getItems().get(branch - 1));
        fragment.et_patient_name.setText(name);
        fragment.et_patient_number.setText(birthNumber);
        fragment.btn_login.performClick();
        // The login reply arrives on a network thread and is handed to the main looper, so the
        // activity can finish only while waitUntil idles that looper.
        waitUntil(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        // MainActivity is built from the intent the login started, so whatever extras the login
        // put on it reach the new activity.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The screen in MainActivity's or LoginActivity's fragment container. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets time pass (Picasso hands its results over after a delay) until the condition holds. */
    public static void waitPassing(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each round moves the clock on by 100 ms, so tasks posted with a delay become due and
            // run; idling alone in waitUntil runs only tasks that are due now.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the condition holds: replies arrive from the network threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // The condition is tested before any idling, so one that already holds returns at once.
        // Otherwise the loop gives up after 15 seconds of wall time with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep gives the network threads time to post their results to the main
                // looper between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
