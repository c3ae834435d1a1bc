/*
 * Hosts the certification and login fragments and leads on to the main screen. At creation it
 * picks the first fragment from a stored certification flag and points the API interceptor at this
 * activity. onLoginSuccess saves the session and swaps in the login fragment. enterApp and
 * continueAsGuest start MainActivity and finish this one.
 */
package vn.melnonia.mariahospital.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import app.alert.fragment.BaseFragment;
import app.api.ApiClient;
import app.api.ApiInterceptor;
import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.CertificationFragment;
import vn.melnonia.mariahospital.fragments.LoginFragment;

public class LoginActivity extends BaseActivity {

    /**
     * Preference key of the flag that saveSession sets. Once it is true, later launches open
     * LoginFragment instead of CertificationFragment.
     */
    public static String CERTIFICATED_KEY = "Is certificated";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Pick the first fragment from the saved certification flag
        final SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();

        BaseFragment nextFragment;
        if (settingsStore.getBoolean(CERTIFICATED_KEY, false)) {
            nextFragment = new LoginFragment();
        } else {
            nextFragment = new CertificationFragment();
        }

        ApiInterceptor interceptor = ApiClient.interceptor;
        // With no interceptor yet, the client is reset and getApi is called with this activity.
        // Otherwise the existing interceptor is pointed at this activity.
        if (interceptor == null) {
            ApiClient.reset();
            ApiClient.getApi(this);
        } else {
            interceptor.setActivity(this);
        }
        BaseFragment.replaceFragment(this,
                nextFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with exactly one entry on the support back stack finishes the activity and consumes
        // the key. Every other key, and back with any other count, goes to BaseActivity.onKeyDown.
        boolean isBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            isBack = false;
        }
        if (isBack) {
            return isBack;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int permission = grantResults[0];
                }
            }
        }
    }

    public void onLoginSuccess(long branchSeq, String patientNumber) {
        // 1. Save session
        saveSession(branchSeq, patientNumber);
        // 2. Move to login screen
        BaseFragment.replaceFragment(
                LoginActivity.this,
                LoginFragment.newInstance()
        );
    }

    public void enterApp() {
        openMainActivity();
    }

    public void saveSession(long branchSeq, String patientNumber) {
        // Each put commits on its own, so the four values are written one after another rather
        // than as one batch. This also clears the guest flag that continueAsGuest sets.
        SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
        settingsStore.putBoolean(CERTIFICATED_KEY, true);
        settingsStore.putLong("Login patient's branch", branchSeq);
        settingsStore.putString("Login patient number", patientNumber);
        settingsStore.putBoolean("Guest is using app", false);
    }

    public void continueAsGuest() {
        SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
        // Only the guest flag is written. The certification flag and the session values are left
        // as they were.
        settingsStore.putBoolean("Guest is using app", true);
        // End login branch
        enterApp();
    }

    public final void openMainActivity(){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
