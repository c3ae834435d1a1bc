/*
 * Shows a full-screen, transparent, non-cancelable dialog that locks the navigation drawer while
 * it is open. Tapping skip closes it and unlocks the drawer. A checkbox image toggles the checked
 * flag. If the flag is set when skip is tapped, false is stored under the saveKey passed in the
 * arguments.
 */
package vn.melnonia.mariahospital.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.fragment.app.DialogFragment;

import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

public class SelfInjectCoachMark extends DialogFragment {
    @BindView(R.id.selft_inject_coach_mark_chkbx)
    public ImageView ckbx;
    @BindView(R.id.self_inject_coach_mark_skip)
    public TextView close;
    public boolean checked = false;
    /**
     * Storage key read from the "Save key of using coachmark" argument in onCreateView;
     * closeCoachMark writes under it.
     */
    public String saveKey;

    public static SelfInjectCoachMark newInstance() {

        SelfInjectCoachMark fragment = new SelfInjectCoachMark();
        return fragment;
    }

    @OnClick(R.id.selft_inject_coach_mark_chkbx)
    public void checkboxToggle() {
        // The image and the flag are switched together, so the shown checkbox always matches
        // checked.
        if(checked) {
            ckbx.setImageResource(R.drawable.chckbx_n);
            checked = false;
        }
        else {
            ckbx.setImageResource(R.drawable.chckbx_y);
            checked = true;
        }
    }

    @OnClick(R.id.self_inject_coach_mark_skip)
    public void closeCoachMark() {
        // When the box is unchecked, the stored value is left as it was.
        if(checked) {
            SettingsStore settings = MariaHospitalApplication.getInstance().getStorage();
            settings.putBoolean(saveKey, false);
        }
        // The unlock pairs with the lockDrawer in onCreateView, using the drawer fragment found by
        // id in the activity.
        dismiss();
        ((NavigationDrawerFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer))).unlockDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_self_inject_coach_mark, container, false);
        ((NavigationDrawerFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer))).lockDrawer();

        // requestFeature must run before the dialog's content is set, which is why it happens here
        // in onCreateView.
        Window window = getDialog().getWindow();
        // Remove title bar
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Set DialogFragment's background transparent
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ButterKnife.bind(this, view);
        saveKey = getArguments().getString("Save key of using coachmark");
        // Back presses and taps outside cannot dismiss the dialog, so skip is the only way out and
        // the drawer lock is always released.
        setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        // The full-screen size is applied on every onResume call, before super.onResume().
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onResume();
    }
}
