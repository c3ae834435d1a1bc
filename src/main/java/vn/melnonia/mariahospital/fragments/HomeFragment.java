/*
 * Home screen fragment that shows a paged carousel of service sections with a row of dot
 * indicators, and opens the section for the visible page when the home button is pressed.
 * onCreateView reads the stored branch and guest flag, builds the pager adapter, and adds a page
 * listener that keeps the screen title, the dots and currentPage in step. openSelectedSection then
 * maps currentPage to a destination fragment. The injection link and the coach-mark dialog are
 * separate entry points.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.adapters.MainPagerAdapter;
import app.alert.fragment.BaseFragment;
import app.alert.fragment.CalendarFragment;
import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.views.HomeViewPager;

public class HomeFragment extends BaseFragment {

    /**
     * Holds one ImageView per page; updatePagingDots indexes its children directly by page number.
     */
    @BindView(R.id.viewpager_paging_holder) public LinearLayout mPagingHolder;
    @BindView(R.id.viewpager) public HomeViewPager mViewPager;
    @BindView(R.id.injection) public TextView mInjection;

    /**
     * Index of the page whose dot is highlighted; it is the only page state openSelectedSection
     * reads.
     */
    public int currentPage;
    public MainPagerAdapter pagerAdapter;
    /**
     * Read from storage in onCreateView, defaulting to true when the key is absent, so a fresh
     * install behaves as a guest.
     */
    public boolean isGuest;
    /**
     * Kept per instance so the coach mark is offered at most once per fragment object, in addition
     * to the savedInstanceState check.
     */
    public boolean coachMarkShown = false;

    /**
     * Back on the home screen opens the activity's logout dialog; the cast requires the host to be
     * a BaseActivity.
     */
    @Override public boolean isBackAllowed() {
        ((BaseActivity) getActivity()).showLogoutDialog();
        return true;
    }

    /**
     * Resets the previous dot before highlighting the new one, so one dot shows as current. Both
     * indices must be valid children of mPagingHolder and those children must be ImageViews, or
     * the call fails.
     */
    public final void updatePagingDots(int newPage) {
        ((ImageView) mPagingHolder.getChildAt(currentPage)).setImageResource(R.drawable.viewpager_paging_dot_default);
        ((ImageView) mPagingHolder.getChildAt(newPage)).setImageResource(R.drawable.viewpager_paging_dot_current);
        currentPage = newPage;
    }

    public final void showCoachMark() {
        SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
        // The flag defaults to true, so the dialog appears until some other code stores false
        // under this key; nothing here clears it.
        if (settingsStore.getBoolean("Home coach mark", true)) {
            HomeCoachMarkFragment.newInstance().show(getActivity().getSupportFragmentManager(), "Home Coach Mark");
        }
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @OnClick(R.id.injection)
    public void onInjectionClicked() {
        TherapyListFragment therapyListFragment = TherapyListFragment.newInstance();
        Bundle args = new Bundle();
        // The list screen receives the service type as an ordinal under the same key that
        // InfertilityListFragment and InfertilityDetailFragment read.
        args.putInt("Therapy media type", BaseFragment.ServiceType.INJECTION.ordinal());
        therapyListFragment.setArguments(args);
        BaseFragment.replaceFragment(getActivity(), therapyListFragment);
    }

    @BindView(R.id.home_btn)
    public Button select_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, rootView);
        select_btn.setOnClickListener(this);
        long branchSeq = MariaHospitalApplication.getInstance()
                .getStorage()
                .getLong("Login patient's branch", 0L);
        // Branch sequence numbers 4 through 11 inclusive switch the adapter into pregnancy mode.
        // For example, 3 gives false, 4 and 11 give true, and the default 0 (no stored branch)
        // gives false.
        boolean isPregnancyMode = (branchSeq >= 4 && branchSeq <= 11);
        pagerAdapter = new MainPagerAdapter(getActivity(), isPregnancyMode);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 13 keeps up to 13 pages on each side of the current one alive, so section
        // pages are not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(13);
        ((MainActivity) getActivity()).setScreenTitle((String) pagerAdapter.getPageTitle(0));
        // Called while currentPage is still 0, so dot 0 is reset and then set current, leaving the
        // first dot highlighted to match the title set above.
        updatePagingDots(0);
        currentPage = 0;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((MainActivity) getActivity()).setScreenTitle((String) pagerAdapter.getPageTitle(position));
                updatePagingDots(position);
            }
        });
        isGuest = MariaHospitalApplication.getInstance()
                .getStorage()
                .getBoolean("Guest is using app", true);
        navigateToTab(1);
        // Skipping restored instances (non-null savedInstanceState) keeps the coach mark from
        // reappearing after a configuration change.
        if (savedInstanceState == null && !coachMarkShown) {
            coachMarkShown = true;
            showCoachMark();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_btn) {
            openSelectedSection();
        }
    }

    public final void openSelectedSection() {
        BaseFragment fragment;
        Bundle args = new Bundle();
        // Guests may only open the news page
        if (isGuest && currentPage != 6) {
            showGuestAlert();
            return;
        }
        // Maps the highlighted page to its section. For example, page 4 opens
        // InfertilityListFragment with the magazine media type and page 6 opens news with type 1,
        // while page 0 or any index above 7 falls to the calendar.
        switch (currentPage) {
            case 1:
                fragment = TherapyFragment.newInstance();
                break;
            case 2:
                fragment = AlertVitroFragment.newInstance();
                break;
            case 3:
                fragment = QnAFragment.newInstance();
                break;
            case 4:
                fragment = InfertilityListFragment.newInstance();
                args.putInt("Therapy media type", BaseFragment.ServiceType.MAGAZINE.ordinal());
                break;
            case 5:
                fragment = MedicalStandbyFragment.newInstance();
                break;
            case 6:
                fragment = MariaNewsFragment.newInstance();
                args.putInt("News type key", 1);
                break;
            case 7:
                fragment = MyResultFragment.newInstance();
                break;
            default:
                fragment = CalendarFragment.newInstance();
                break;
        }
        // Every case reaches this line, so the destination always receives a Bundle, which is
        // empty for pages that set no keys.
        fragment.setArguments(args);
        BaseFragment.replaceFragment(getActivity(), fragment);
    }

    public static MainPagerAdapter getPagerAdapter(HomeFragment fragment) {
        return fragment.pagerAdapter;
    }
    /**
     * Only the dots and currentPage change; the pager itself is not scrolled to the position.
     */
    public static void selectPage(HomeFragment fragment, int position) {
        fragment.updatePagingDots(position);
    }
}
