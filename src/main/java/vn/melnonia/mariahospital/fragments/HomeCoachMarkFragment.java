/*
 * Shows a transparent, untitled overlay dialog with a checkbox and a close button. While it is
 * open, the navigation drawer is locked, and because it cannot be cancelled, the close button is
 * the only way out, which also unlocks the drawer. If the checkbox is ticked at close, false is
 * stored under "Home coach mark"; nothing is stored when it is unticked.
 */
package vn.melnonia.mariahospital.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.DialogFragment;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

public class HomeCoachMarkFragment extends DialogFragment implements View.OnClickListener {
    @BindView(R.id.home_coach_mark_ckbx) public ImageView ckbx;
    @BindView(R.id.home_coach_mark_close) public TextView close;
    @BindView(R.id.home_coach_mark_ckbx_area) public LinearLayout area;
    /**
     * Tracks which checkbox image is shown. It starts unticked and is not saved if the dialog is
     * recreated.
     */
    public boolean checked = false;

    public static HomeCoachMarkFragment newInstance() {
        HomeCoachMarkFragment fragment = new HomeCoachMarkFragment();
        return fragment;
    }

    public final void checkboxToggle() {
        if (checked) {
            ckbx.setImageResource(R.drawable.chckbx_n);
            checked = false;
        } else {
            ckbx.setImageResource(R.drawable.chckbx_y);
            checked = true;
        }
    }

    public final void closeCoachMark() {
        // Read only at close, so ticking and unticking before then never touches storage.
        if (checked)
            MariaHospitalApplication.getInstance().getStorage().putBoolean("Home coach mark", false);
        dismiss();

        //Unlock drawer
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.unlockDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_coach_mark, container, false);

        //Lock drawer
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.lockDrawer();

        Window window = getDialog().getWindow();
        // requestFeature only works before the window's content is set, which is why it runs here,
        // before the view is returned.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ButterKnife.bind(this, view);

        area.setOnClickListener(this);
        close.setOnClickListener(this);
        // With cancelling turned off, the back key and outside taps cannot close the dialog, so
        // every exit goes through closeCoachMark and unlocks the drawer.
        setCancelable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_coach_mark_ckbx_area:
                checkboxToggle();
                break;
            case R.id.home_coach_mark_close:
                closeCoachMark();
                break;
        }
    }
}
