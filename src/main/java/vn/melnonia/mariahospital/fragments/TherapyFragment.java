/*
 * Shows the therapy entry screen inside MainActivity and routes its buttons. onCreateView inflates
 * the layout, sets the screen title, binds the views and may open the therapy coach mark.
 * initViews makes this fragment the click listener of all three buttons. onClick turns a press
 * into a new TherapyListFragment whose media type travels in its arguments as a ServiceType
 * ordinal.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.alert.fragment.BaseFragment;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

/**
 * Therapy entry screen. The music and yoga buttons each open a TherapyListFragment for their media
 * type, and the home button runs popBackStack().
 */
public class TherapyFragment extends BaseFragment{

    @BindView(R.id.theraphy_music_btn)
    public LinearLayout music_btn;
    @BindView(R.id.theraphy_yoga_btn)
    public LinearLayout yoga_btn;
    @BindView(R.id.theraphy_home_btn)
    public Button home;

    public static TherapyFragment newInstance() {
        TherapyFragment fragment = new TherapyFragment();
        return fragment;
    }

    /**
     * Shows the coach mark only while the stored "Therapy coachmark" flag is true; a missing flag
     * reads as true, so it appears on the first visit. The flag's key is passed to the dialog in
     * its arguments.
     */
    public final void showCoachMark(){
        boolean showCoachMark = MariaHospitalApplication.getInstance().getStorage().getBoolean("Therapy coachmark", true);
        if (showCoachMark){
            SelfInjectCoachMark coachMark = SelfInjectCoachMark.newInstance();
            Bundle args = new Bundle();
            args.putString("Save key of using coachmark", "Therapy coachmark");
            coachMark.setArguments(args);
            coachMark.show(getActivity().getSupportFragmentManager(), "Therapy Coach Mark");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The title call that follows casts the host to MainActivity, so this fragment only works
        // in that activity.
        rootView = inflater.inflate(R.layout.fragment_theraphy, container, false);
        ((MainActivity)getActivity()).setScreenTitle(getString(R.string.therapy_screen_title_1));
        // Binding must run before anything touches the @BindView fields; the coach mark is shown
        // last, once the view is ready.
        ButterKnife.bind(this, rootView);
        navigateToTab(2);
        showCoachMark();
        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();

        music_btn.setOnClickListener(this);
        yoga_btn.setOnClickListener(this);
        home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theraphy_music_btn:
                TherapyListFragment music_therapy = TherapyListFragment.newInstance();
                Bundle music_media_type_data = new Bundle();
                // The list fragment reads this int back with ServiceType.values(), so the order of
                // ServiceType's constants must stay stable; a missing key there falls back to
                // MUSIC.
                music_media_type_data.putInt("Therapy media type", ServiceType.MUSIC.ordinal());
                music_therapy.setArguments(music_media_type_data);
                BaseFragment.replaceFragment(getActivity(), music_therapy);
                break;
            case R.id.theraphy_yoga_btn:
                TherapyListFragment yoga_therapy = TherapyListFragment.newInstance();
                Bundle yoga_media_type_data = new Bundle();
                yoga_media_type_data.putInt("Therapy media type", ServiceType.YOGA.ordinal());
                yoga_therapy.setArguments(yoga_media_type_data);
                BaseFragment.replaceFragment(getActivity(), yoga_therapy);

                break;
            case R.id.theraphy_home_btn:
                // Pops the top back-stack entry of the fragment manager that holds this fragment.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
