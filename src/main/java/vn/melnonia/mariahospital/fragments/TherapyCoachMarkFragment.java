/*
 * Pages through one of two image sets, chosen by coachMarkType from the arguments, with prev and
 * next buttons. loadImages fills images and shows the first page. changePage moves pageIndex and
 * redraws the counter and image. Close, skip, or next on the last page all call closeCoachMark.
 * When the box is checked, it stores the next midnight under a key for this type, then pops the
 * back stack. onClick handles only the views registered in initViews.
 */
package vn.melnonia.mariahospital.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alert.fragment.BaseFragment;
import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

public class TherapyCoachMarkFragment extends BaseFragment {
    @BindView(R.id.therapy_coach_mark_image)
    public ImageView image;
    @BindView(R.id.therapy_coach_mark_page_count)
    public TextView page_number;
    @BindView(R.id.therapy_coach_mark_btn_prev)
    public ImageView btn_prev;
    @BindView(R.id.therapy_coach_mark_btn_next)
    public ImageView btn_next;
    @BindView(R.id.therapy_coach_mark_btn_close)
    public ImageView btn_close;
    @BindView(R.id.therapy_coach_mark_skip)
    public TextView skip;
    @BindView(R.id.therapy_coach_mark_chkbx)
    public ImageView chkbox;
    @BindView(R.id.therapy_coach_mark_title)
    public TextView title;

    /**
     * Drawable ids in page order. loadImages sets them before any changePage can run.
     */
    public List<Integer> images;

    /**
     * TherapyListFragment.CoachMarkType ordinal. COACH_MARK selects the therapytoon set; any other
     * value selects the stretching set and its title.
     */
    public int coachMarkType;
    public boolean checked = false;
    /**
     * Zero-based page; the counter shows pageIndex + 1.
     */
    public int pageIndex = 0;

    public static TherapyCoachMarkFragment newInstance() {

        TherapyCoachMarkFragment fragment = new TherapyCoachMarkFragment();
        return fragment;
    }

    /**
     * Only the sign of step matters. A positive step moves forward one page, and stepping past the
     * last page stays on it and closes. Zero or a negative step moves back one page, clamped at 0.
     * Example: with 16 images at index 15, next makes 16, which equals the size, so the index
     * returns to 15 and closeCoachMark runs.
     */
    public final void changePage(int step) {
        if (step > 0) {
            pageIndex++;
            // If go to the end page, close coach mark view
            if (pageIndex == images.size()) {
                pageIndex--;
                closeCoachMark();
            }
        }
        else {
            pageIndex--;
            if (pageIndex == -1)
                pageIndex = 0;
        }
        // This still runs after closeCoachMark and redraws the last page; popBackStack is
        // asynchronous, so the views are still there.
        page_number.setText((pageIndex + 1) + "/" + images.size());
        image.setImageResource(images.get(pageIndex));
    }

    /**
     * The first run of each app version stores the default list as JSON under a key that names the
     * version; later runs of that version read the stored list back. Drawable ids change between
     * builds, so a list stored by another version is never read.
     */
    public final void loadImages() {
        SettingsStore settings = MariaHospitalApplication.getInstance().getStorage();
        // If the package lookup fails, version stays 0 and the keys end in "0".
        int version = 0;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The storage key has the version code appended; with versionCode 12 it reads "Therapy
        // coach mark images' path collection12".
        if (coachMarkType == TherapyListFragment.CoachMarkType.COACH_MARK.ordinal()) {
            String json = settings.getString("Therapy coach mark images' path collection" + version, "");
            // An empty string means nothing has been stored for this version yet. The default set
            // has 32 ids: 25 from the 01 series and 7 from the 02 series.
            if (json.length() == 0) {
                List<Integer> collections = new ArrayList<>();
                collections.add(R.drawable.therapytoon_01_01);
                collections.add(R.drawable.therapytoon_01_02);
                collections.add(R.drawable.therapytoon_01_03);
                collections.add(R.drawable.therapytoon_01_04);
                collections.add(R.drawable.therapytoon_01_05);
                collections.add(R.drawable.therapytoon_01_06);
                collections.add(R.drawable.therapytoon_01_07);
                collections.add(R.drawable.therapytoon_01_08);
                collections.add(R.drawable.therapytoon_01_09);
                collections.add(R.drawable.therapytoon_01_10);
                collections.add(R.drawable.therapytoon_01_11);
                collections.add(R.drawable.therapytoon_01_12);
                collections.add(R.drawable.therapytoon_01_13);
                collections.add(R.drawable.therapytoon_01_14);
                collections.add(R.drawable.therapytoon_01_15);
                collections.add(R.drawable.therapytoon_01_16);
                collections.add(R.drawable.therapytoon_01_17);
                collections.add(R.drawable.therapytoon_01_18);
                collections.add(R.drawable.therapytoon_01_19);
                collections.add(R.drawable.therapytoon_01_20);
                collections.add(R.drawable.therapytoon_01_21);
                collections.add(R.drawable.therapytoon_01_22);
                collections.add(R.drawable.therapytoon_01_23);
                collections.add(R.drawable.therapytoon_01_24);
                collections.add(R.drawable.therapytoon_01_25);
                collections.add(R.drawable.therapytoon_02_01);
                collections.add(R.drawable.therapytoon_02_02);
                collections.add(R.drawable.therapytoon_02_03);
                collections.add(R.drawable.therapytoon_02_04);
                collections.add(R.drawable.therapytoon_02_05);
                collections.add(R.drawable.therapytoon_02_06);
                collections.add(R.drawable.therapytoon_02_07);
                Gson gson = new Gson();
                json = gson.toJson(collections);
                settings.putString("Therapy coach mark images' path collection" + version, json);
                images = collections;
            } else {
                Gson gson = new Gson();
                // The TypeToken makes Gson build Integer elements; with a raw list type it would
                // produce Double values.
                images = gson.fromJson(json, new TypeToken<ArrayList<Integer>>(){}.getType());
            }
        } else {
            // The title is replaced only for the cartoon set; COACH_MARK keeps the layout's text.
            title.setText(getResources().getString(R.string.therapy_coachmark_cartoon_title));
            String json = settings.getString("Therapy coach mark cartoon images' path collection" + version, "");
            if (json.length() == 0) {
                List<Integer> collections = new ArrayList<>();
                collections.add(R.drawable.stretching_01);
                collections.add(R.drawable.stretching_02);
                collections.add(R.drawable.stretching_03);
                collections.add(R.drawable.stretching_04);
                collections.add(R.drawable.stretching_05);
                collections.add(R.drawable.stretching_06);
                collections.add(R.drawable.stretching_07);
                collections.add(R.drawable.stretching_08);
                collections.add(R.drawable.stretching_09);
                collections.add(R.drawable.stretching_10);
                collections.add(R.drawable.stretching_11);
                collections.add(R.drawable.stretching_12);
                collections.add(R.drawable.stretching_13);
                collections.add(R.drawable.stretching_14);
                collections.add(R.drawable.stretching_15);
                collections.add(R.drawable.stretching_16);
                Gson gson = new Gson();
                json = gson.toJson(collections);
                settings.putString("Therapy coach mark cartoon images' path collection" + version, json);
                images = collections;
            } else {
                Gson gson = new Gson();
                images = gson.fromJson(json, new TypeToken<ArrayList<Integer>>(){}.getType());
            }
        }
        image.setImageResource(images.get(pageIndex));
        page_number.setText((pageIndex + 1) + "/" + images.size());
    }

    public final void checkboxToggle() {
        if(checked) {
            chkbox.setImageResource(R.drawable.chckbx_n);
            checked = false;
        }
        else {
            chkbox.setImageResource(R.drawable.chckbx_y);
            checked = true;
        }
    }

    /**
     * The checkbox only decides whether a time is stored; the fragment is popped either way.
     */
    public final void closeCoachMark() {
        if(checked) {
            SettingsStore settings = MariaHospitalApplication.getInstance().getStorage();
            long last_skip_time;
            if (coachMarkType == TherapyListFragment.CoachMarkType.COACH_MARK.ordinal())
                last_skip_time = settings.getLong("Therapy coach mark last skip in millisecond", 0);
            else
                last_skip_time = settings.getLong("Therapy coach mark cartoon last skip in millisecond", 0);
            // Only update the next display time once the stored time has passed.
            long duration = System.currentTimeMillis() - last_skip_time;
            // A missing value reads as 0, so the first checked close always stores a time.
            // Example: after a checked close at 15:00 the stored value is the next 00:00. Another
            // checked close at 18:00 the same day gives a negative duration and leaves it
            // unchanged.
            if (duration > 0) {
                // Set next display time is tomorrow at 00:00:00
                Calendar cal = Calendar.getInstance();
                // The time of day is cleared in the default time zone before adding a day.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // Calendar.add rolls over month and year, so on the last day of a month the result
                // is the first of the next.
                cal.add(Calendar.DATE, 1);
                // Each image set keeps its own skip time under a separate key.
                if (coachMarkType == TherapyListFragment.CoachMarkType.COACH_MARK.ordinal())
                    settings.putLong("Therapy coach mark last skip in millisecond", cal.getTimeInMillis());
                else
                    settings.putLong("Therapy coach mark cartoon last skip in millisecond", cal.getTimeInMillis());
            }
        }
        // Pops the top back stack entry, which removes this coach mark.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // loadImages writes to image, page_number and title, so binding must come first.
        rootView = inflater.inflate(R.layout.fragment_therapy_coach_mark, container, false);
        ButterKnife.bind(this, rootView);
        // The fragment instance, and its pageIndex, can outlive its view, so the page is reset
        // each time the view is rebuilt.
        pageIndex = 0;
        // A missing argument gives 0, the first CoachMarkType ordinal.
        coachMarkType = getArguments().getInt("Therapy coach mark type", 0);
        loadImages();
        return rootView;
    }

    /**
     * The close button and skip share one branch; next on the last page also ends up in
     * closeCoachMark, through changePage.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.therapy_coach_mark_chkbx:
                checkboxToggle();
                break;
            case R.id.therapy_coach_mark_btn_prev:
                changePage(-1);
                break;
            case R.id.therapy_coach_mark_btn_next:
                changePage(1);
                break;
            case R.id.therapy_coach_mark_btn_close:
            case R.id.therapy_coach_mark_skip:
                closeCoachMark();
                break;
        }
    }

    /**
     * onClick receives clicks only from the five views registered here.
     */
    @Override
    public void initViews() {
        btn_close.setOnClickListener(this);
        btn_prev.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        chkbox.setOnClickListener(this);
        skip.setOnClickListener(this);
    }
}
