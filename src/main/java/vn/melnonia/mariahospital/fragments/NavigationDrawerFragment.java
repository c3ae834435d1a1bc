/*
 * Builds the drawer's content and turns taps on its menu entries into numbered selections that are
 * reported to the host activity. onAttach takes the activity as the NavigationDrawerCallbacks
 * receiver. onCreateView binds the views and fills either the QR card section or the guest phone
 * line from SettingsStore. setUp must then be called with the DrawerLayout before the close
 * button, lockDrawer, unlockDrawer or onConfigurationChanged use it. Each menu tap goes from
 * onClick to selectItem, and generateQrCode renders the stored patient number as a black and white
 * bitmap.
 */
package vn.melnonia.mariahospital.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.WriterException;

import androidx.appcompat.app.ActionBarDrawerToggle;

import app.map.SettingsStore;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

/**
 * Fragment that is displayed in the navigation drawer. Contains a list of menus, and performs a
 * callback to the Activity when a menu item is selected.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * A callback interface that all activities containing this fragment must implement. This
     * mechanism allows activities to be notified of item selection.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Set in setUp and used to close and lock the drawer; it is null until setUp runs, and
     * selectItem skips closing while it is null.
     */
    public DrawerLayout drawerLayout;

    /**
     * The drawer's own view, looked up in the activity by the id given to setUp and passed to
     * closeDrawer to say which drawer to close.
     */
    public View fragmentContainerView;

    /**
     * Last position passed to selectItem, from 0 to 11 as mapped in onClick; onSaveInstanceState
     * writes it to the saved state bundle.
     */
    public int selectedPosition = 0;

    /**
     * The host activity, cast in onAttach and set to null in onDetach, so selections made while
     * detached are not reported.
     */
    public NavigationDrawerCallbacks callbacks;
    /**
     * Root of the inflated layout; onCreateView binds views from it and returns it.
     */
    public View                      fragmentView;
    @BindView(R.id.navigation_drawer_branch)
    public LinearLayout branch;
    @BindView(R.id.navigation_drawer_news)
    public LinearLayout news;
    @BindView(R.id.navigation_drawer_guide)
    public LinearLayout guide;
    @BindView(R.id.navigation_drawer_lecture)
    public LinearLayout lecture;
    @BindView(R.id.navigation_drawer_close)
    public ImageView    close;

    /**
     * The QR card views; only the non-guest branch of onCreateView fills them, while guests get
     * the whole info_holder hidden.
     */
    @BindView(R.id.navigation_drawer_qr)
    public TextView     qrTitle;
    @BindView(R.id.navigation_drawer_qr_img)
    public ImageView    qrImage;
    @BindView(R.id.navigation_drawer_qr_info)
    public TextView     qrInfo;
    @BindView(R.id.navigation_drawer_phone)
    public TextView     phone;
    @BindView(R.id.navigation_drawer_info)
    public LinearLayout info_holder;

    /**
     * Full-menu entries, reported as positions 4 to 11 in onClick in the same order as they are
     * declared here.
     */
    @BindView(R.id.navigation_full_menu_item_calendar)
    public TextView mBtnCalendar;
    @BindView(R.id.navigation_full_menu_item_therapy)
    public TextView mBtnTheraphy;
    @BindView(R.id.navigation_full_menu_item_test_tub)
    public TextView mBtnVitro;
    @BindView(R.id.navigation_full_menu_item_qna)
    public TextView mBtnQnA;
    @BindView(R.id.navigation_full_menu_item_infertility)
    public TextView mBtnInfertility;
    @BindView(R.id.navigation_full_menu_item_waiting)
    public TextView mBtnStandby;
    @BindView(R.id.navigation_full_menu_item_notice)
    public TextView mBtnNews;
    @BindView(R.id.navigation_full_menu_item_test_result)
    public TextView mBtnTest;
    /**
     * Divider beside the test result entry, hidden together with mBtnTest for the same branch
     * range.
     */
    @BindView(R.id.navigation_full_menu_item_test_result_div)
    public View     mTestDiv;



    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opts the fragment into options menu callbacks; onDrawerOpened invalidates the menu so it
        // is rebuilt while the drawer is open.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time with a clear
        // message, rather than at the first menu tap.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Must run before the listener calls below, since it fills every @BindView field they
        // dereference.
        ButterKnife.bind(this, fragmentView);

        // The fragment is the single listener for all thirteen tappable views, and onClick tells
        // them apart by view id.
        branch.setOnClickListener(this);
        news.setOnClickListener(this);
        guide.setOnClickListener(this);
        lecture.setOnClickListener(this);
        close.setOnClickListener(this);
        mBtnCalendar.setOnClickListener(this);
        mBtnTheraphy.setOnClickListener(this);
        mBtnVitro.setOnClickListener(this);
        mBtnQnA.setOnClickListener(this);
        mBtnInfertility.setOnClickListener(this);
        mBtnStandby.setOnClickListener(this);
        mBtnNews.setOnClickListener(this);
        mBtnTest.setOnClickListener(this);

        // the test result menu is hidden for patients of branches 4 to 9
        long loggedInPatientBranch = MariaHospitalApplication.getInstance().getStorage().getLong("Login patient's branch", 0);
        // Example: a stored branch of 4 or 9 hides the entry, while 3, 10 or the default 0
        // (nothing stored) keep it visible.
        if (4L <= loggedInPatientBranch && loggedInPatientBranch <= 9L) {
            mTestDiv.setVisibility(View.GONE);
            mBtnTest.setVisibility(View.GONE);
        }

        // getBoolean defaults to true, so a store without the guest flag is treated as a guest: it
        // shows the fixed phone number and hides the QR section.
        SettingsStore settingsStore = MariaHospitalApplication.getInstance().getStorage();
        if (settingsStore.getBoolean("Guest is using app", true)) {
            phone.setText("02-555-0100");
            info_holder.setVisibility(View.GONE);
        } else {
            // Offsets count characters of "QR" + " " + the label. The span from 0 to 3 covers "QR"
            // and the space in the bold face, and the second span starts at offset 3, just after
            // the space.
            SpannableStringBuilder title = new SpannableStringBuilder();
            title.append("QR").append(" ").append("진료카드");
            title.setSpan(new CalligraphyTypefaceSpan(
                    TypefaceUtils.load(getActivity().getAssets(), "fonts/NanumBarunGothicBold.ttf"))
                    , 0, 3
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new CalligraphyTypefaceSpan(
                    TypefaceUtils.load(getActivity().getAssets(), "fonts/NanumBarunGothic.ttf"))
                    , 3, 4
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // BufferType.SPANNABLE keeps the typeface spans attached to the text.
            qrTitle.setText(title, TextView.BufferType.SPANNABLE);

            StringBuilder sb = new StringBuilder();
            String hospital = settingsStore.getString("Login hospital name", " ");
            String name = settingsStore.getString("Login patient name", " ");
            // Example: hospital H and patient P give "H  |  P"; with neither stored, the one-space
            // defaults give a bar with three spaces on each side.
            sb.append(hospital).append("  |  ").append(name);
            qrInfo.setText(sb.toString());

            // The stored patient number is the QR content; when none is stored, the string "-1" is
            // encoded.
            String patientNumber = settingsStore.getString("Login patient number", "-1");
            phone.setText(settingsStore.getString("Login hospital phone", "00-0000-0000"));
            try {
                // generateQrCode returns null when encode throws IllegalArgumentException, and
                // that null goes straight to setImageBitmap. A WriterException is only printed and
                // leaves the image view as it was.
                Bitmap bitmap = generateQrCode(patientNumber);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means selectItem stops reporting once the activity is gone.
        callbacks = null;
    }

    @Override
    public void onClick(View view) {
        // Drawer entries map to positions 0 to 3 and full-menu entries to 4 to 11. The close
        // button only closes the drawer and leaves selectedPosition as it was, and ids not listed
        // fall to default and do nothing.
        switch (view.getId()) {
            case R.id.navigation_drawer_branch:
                selectItem(0);
                break;
            case R.id.navigation_drawer_news:
                selectItem(1);
                break;
            case R.id.navigation_drawer_guide:
                selectItem(2);
                break;
            case R.id.navigation_drawer_lecture:
                selectItem(3);
                break;
            case R.id.navigation_drawer_close:
                drawerLayout.closeDrawer(fragmentContainerView);
                break;
            case R.id.navigation_full_menu_item_calendar:
                selectItem(4);
                break;
            case R.id.navigation_full_menu_item_therapy:
                selectItem(5);
                break;
            case R.id.navigation_full_menu_item_test_tub:
                selectItem(6);
                break;
            case R.id.navigation_full_menu_item_qna:
                selectItem(7);
                break;
            case R.id.navigation_full_menu_item_infertility:
                selectItem(8);
                break;
            case R.id.navigation_full_menu_item_waiting:
                selectItem(9);
                break;
            case R.id.navigation_full_menu_item_notice:
                selectItem(10);
                break;
            case R.id.navigation_full_menu_item_test_result:
                selectItem(11);
                break;
            default:
                break;
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity rather than in this fragment's layout, because fragmentId
        // names the fragment's place in the activity layout.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        (drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // A drawer event can arrive after the fragment was removed, when getActivity() may
                // be null, so the menu is only invalidated while the fragment is added.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        }).setDrawerIndicatorEnabled(false);

        // syncState is posted so that it runs after the current layout pass, once the DrawerLayout
        // has settled its open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // Registering the toggle as the listener is what routes open, close and slide events to
        // the overrides above.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Requires setUp to have run first, since drawerToggle is created there.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Locks the drawer closed so the user cannot swipe it open; unlockDrawer restores normal
     * behaviour. Both need drawerLayout from setUp.
     */
    public void lockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    public void unlockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    /**
     * Encodes content as a QR code and copies zxing's module matrix into an ARGB bitmap, black for
     * set modules and white otherwise.
     */
    public Bitmap generateQrCode(String content) throws WriterException
    {
        // 500 by 500 is only the requested size; the loop below uses the matrix's own dimensions,
        // so the bitmap matches whatever the encoder returned.
        int width = 500, height = 500;
        com.google.zxing.common.BitMatrix matrix;
        try {
            // Null hints select zxing's defaults; an IllegalArgumentException from encode makes
            // the method return null rather than throw.
            matrix = new com.google.zxing.MultiFormatWriter().encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height, null);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        int width_matrix = matrix.getWidth();
        int height_matrix = matrix.getHeight();

        // Row-major pixel array: the pixel at (x, y) sits at y * width + x, so in a 500-wide
        // matrix (3, 2) lands at index 1003.
        int [] pixels = new int[width_matrix * height_matrix];
        for (int y = 0; y < height_matrix; y++)
        {
            int offset = y * width_matrix;
            for (int x = 0; x < width_matrix; x++)
            {
                // Both colours come from framework resources and are looked up again for every
                // pixel.
                pixels[offset + x] = matrix.get(x, y) ? getResources().getColor(android.R.color.black) : getResources().getColor(android.R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width_matrix, height_matrix, Bitmap.Config.ARGB_8888);
        // The stride equals the width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width_matrix, 0, 0, width_matrix, height_matrix);
        return bitmap;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the last selected position under STATE_SELECTED_POSITION.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    /**
     * Records the position before closing the drawer and notifying the activity. Both steps are
     * skipped when setUp has not run or the fragment is detached, since callbacks is cleared in
     * onDetach.
     */
    public final void selectItem(int position) {
        selectedPosition = position;
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }


}
