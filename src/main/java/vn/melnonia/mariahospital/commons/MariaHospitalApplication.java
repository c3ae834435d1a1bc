/*
 * Provides the process-wide application object: on start it sets up crash reporting and a default
 * font, publishes itself through a static instance with a shared SettingsStore, and fixes the
 * default locale to English. It also builds the fixed list of clinic branches, as BranchInfo
 * records numbered 1 to 11. Other code reaches the store and the branch list through getInstance,
 * so that instance is usable only after onCreate has run.
 */
package vn.melnonia.mariahospital.commons;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

import app.model.BranchInfo;
import app.map.SettingsStore;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import vn.melnonia.mariahospital.R;

public class MariaHospitalApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null for any caller that runs before the
     * application object is created.
     */
    public static MariaHospitalApplication instance;

    public static String branchSeqKey = "App branch seq";
    public static String patientNumberKey = "App patient number";

    public static MariaHospitalApplication getInstance() {
        return instance;
    }

    /**
     * Created in onCreate with this application as its context; the fragments read login values
     * from it.
     */
    public SettingsStore storage;

    public SettingsStore getStorage() {
        return storage;
    }

    // A new list is built on every call.
    public ArrayList<BranchInfo> getHospitals() {
        return buildHospitals();
    }

    /**
     * The ids run from 1 to 11 in list order. Branch 10 passes null as its last argument, so any
     * code reading that field must handle null.
     */
    public final ArrayList<BranchInfo> buildHospitals() {
        ArrayList<BranchInfo> hospitals = new ArrayList<>();
        hospitals.add(new BranchInfo(1,"Sample Clinic A","10 Example Road, Sample District A","kakaoplus://plusfriend/home/@sample_clinic_main"));
        hospitals.add(new BranchInfo(2,"Sample Clinic B","20 Example Road, Sample District B","kakaoplus://plusfriend/home/@sample_clinic_b"));
        hospitals.add(new BranchInfo(3,"Sample Clinic C","30 Example Road, Sample District C","kakaoplus://plusfriend/home/@sample_clinic_c"));
        hospitals.add(new BranchInfo(4,"Sample Clinic D","40 Example Road, Sample District D, 2nd floor","kakaoplus://plusfriend/home/@sample_clinic_d"));
        hospitals.add(new BranchInfo(5,"Sample Clinic E","50 Example Road, Sample District E, 10th floor","kakaoplus://plusfriend/home/@sample_clinic_e_hospital"));
        hospitals.add(new BranchInfo(6,"Sample Clinic F","60 Example Road, Sample District F, 8th and 9th floor","kakaoplus://plusfriend/home/@sample_clinic_f"));
        hospitals.add(new BranchInfo(7,"Sample Clinic G","70 Example Road, Sample District G, 2nd floor","kakaoplus://plusfriend/home/@sample_clinic_g"));
        hospitals.add(new BranchInfo(8,"Sample Clinic H","80 Example Road, Sample District H, 7th and 8th floor","kakaoplus://plusfriend/home/@sample_clinic_h_office"));
        hospitals.add(new BranchInfo(9,"Sample Clinic I","90 Example Road, Sample District I, 7th and 8th floor","kakaoplus://plusfriend/home/@sample_clinic_i"));
        hospitals.add(new BranchInfo(10,"Sample Clinic J", "100 Example Avenue, Sample City, NY 00000", null));
        hospitals.add(new BranchInfo(11,"Sample Clinic K","110 Example Road, Sample District K","kakaoplus://plusfriend/home/@sample_clinic_k"));
        return hospitals;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started first, so failures in the steps below are already captured.
        Fabric.with(this, new Crashlytics());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/arial.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // The instance is published before the store exists, so the two fields are only both ready
        // once onCreate returns.
        instance =  this;
        storage = new SettingsStore(this);

        // Formatting that relies on the default locale, such as the SimpleDateFormat in the
        // fragments, then follows English rules whatever the device language is.
        Locale.setDefault(Locale.ENGLISH);
    }

}
