/*
 * For both values of the certification flag, pressing the guest button on the screen LoginActivity
 * shows must finish the login and store the guest flag. It must also start MainActivity, whose
 * first screen is HomeFragment. The guest flag is cleared at the start of each round, so the check
 * proves the click set it.
 */
package vn.melnonia.mariahospital.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.map.SettingsStore;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInTestBase {

    @Test
    public void guestButtonsOfBothScreensOpenMainAsGuest() {
        SettingsStore storage = MariaHospitalApplication.getInstance().getStorage();
        for (boolean certified : new boolean[] {false, true}) {
            storage.putBoolean(LoginActivity.CERTIFICATED_KEY, certified);
            storage.putBoolean("Guest is using app", false);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((Button) login.findViewById(certified ? R.id.login_guest_btn : R.id.certificate_guest_btn)).performClick();
            assertTrue(login.isFinishing());
            assertTrue(storage.getBoolean("Guest is using app", false));
            Intent main = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        }
    }
}
