/*
 * Hosts the main screen: a toolbar, a navigation drawer and one fragment container. onCreate binds
 * views, makes the toolbar the action bar, wires the drawer fragment and the four toolbar buttons
 * to this activity, and shows a HomeFragment. Drawer picks arrive in
 * onNavigationDrawerItemSelected, which builds the matching fragment with its arguments and swaps
 * it in. Toolbar clicks reach onClick, which opens the drawer, asks to log out or pops the back
 * stack. The show...Toolbar methods switch which toolbar buttons are visible and depend on toolbar
 * having been set in onCreate.
 */
package vn.melnonia.mariahospital.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.alert.fragment.CalendarFragment;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.fragments.AlertVitroFragment;
import vn.melnonia.mariahospital.fragments.BranchFragment;
import vn.melnonia.mariahospital.fragments.HomeFragment;
import vn.melnonia.mariahospital.fragments.InfertilityListFragment;
import vn.melnonia.mariahospital.fragments.MariaNewsFragment;
import vn.melnonia.mariahospital.fragments.MedicalStandbyFragment;
import vn.melnonia.mariahospital.fragments.MyResultFragment;
import vn.melnonia.mariahospital.fragments.NavigationDrawerFragment;
import vn.melnonia.mariahospital.fragments.QnAFragment;
import vn.melnonia.mariahospital.fragments.SecureLoginFragment;
import vn.melnonia.mariahospital.fragments.TherapyFragment;

/**
 * Serves as the drawer's selection callback and as the click listener that onCreate registers on
 * the toolbar buttons.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener {

    /**
     * Looked up in onCreate from the navigation_drawer container, and null until then.
     */
    public NavigationDrawerFragment navigationDrawerFragment;

    public DrawerLayout drawerLayout;

    public HomeFragment homeFragment;

    /**
     * Assigned in onCreate. Every show...Toolbar method dereferences it, so none of them may run
     * earlier.
     */
    public Toolbar toolbar;

    /**
     * Filled by ButterKnife.bind in onCreate. setScreenTitle writes through it.
     */
    @BindView(R.id.screen_title) public TextView mTitle;

    /**
     * Root-screen mode shows the menu and log-out buttons and hides go-home and back. INVISIBLE
     * rather than GONE keeps each hidden button's space in the layout.
     */
    public void showHomeToolbar() {
        toolbar.findViewById(R.id.toolbar_home_button).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_log_out).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_go_home).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Only the go-home button is shown.
     */
    public void showGoHomeToolbar() {
        toolbar.findViewById(R.id.toolbar_home_button).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_log_out).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_go_home).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Only the back button is shown.
     */
    public void showBackToolbar() {
        toolbar.findViewById(R.id.toolbar_home_button).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_log_out).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_go_home).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
    }

    /**
     * Menu and go-home are shown, while log-out and back are hidden.
     */
    public void showDrawerToolbar() {
        toolbar.findViewById(R.id.toolbar_home_button).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_log_out).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.toolbar_go_home).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.INVISIBLE);
    }

    public void setScreenTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        BaseFragment chosenFragment;
        Bundle bundle = new Bundle();

        // Position 1 opens the news (type 2), position 10 the notices (type 1). Position 0 and any
        // unlisted position both fall to BranchFragment, so an out-of-range index shows a screen.
        switch (position) {
            case 1: chosenFragment = MariaNewsFragment.newInstance();
                bundle.putInt("News type key", 2);
                break;
            case 2: chosenFragment = MariaNewsFragment.newInstance();
                bundle.putInt("News type key", 3);
                break;
            case 3: chosenFragment = MariaNewsFragment.newInstance();
                bundle.putInt("News type key", 4);
                break;
            case 4: chosenFragment = CalendarFragment.newInstance();
                break;
            case 5: chosenFragment = TherapyFragment.newInstance();
                break;
            case 6: chosenFragment = AlertVitroFragment.newInstance();
                break;
            case 7: chosenFragment = QnAFragment.newInstance();
                break;
            case 8: chosenFragment = InfertilityListFragment.newInstance();
                // The media type travels as the enum's ordinal, so the receiver has to compare
                // ordinals.
                bundle.putInt("Therapy media type", BaseFragment.ServiceType.MAGAZINE.ordinal());
                break;
            case 9: chosenFragment = MedicalStandbyFragment.newInstance();
                break;
            case 10: chosenFragment = MariaNewsFragment.newInstance();
                bundle.putInt("News type key", 1);
                break;
            case 11: chosenFragment = MyResultFragment.newInstance();
                break;
            case 0: chosenFragment = BranchFragment.newInstance();
                break;
            default: chosenFragment = BranchFragment.newInstance();
                break;
        }
        // Arguments must be set before the fragment is added, which is why this comes before the
        // replace call.
        chosenFragment.setArguments(bundle);
        BaseFragment.replaceFragmentClearing(this, chosenFragment, true);
    }

    /**
     * Dispatches on the view id. Only the four toolbar buttons registered in onCreate reach a real
     * branch; any other view falls to default.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (id) {
            // Opens the drawer whose content is the navigation_drawer fragment's container.
            case R.id.toolbar_home_button: drawerLayout.openDrawer(findViewById(R.id.navigation_drawer));
                break;
            case R.id.toolbar_log_out: showLogoutDialog();
                break;
            case R.id.toolbar_back_button:
                // The back button does nothing unless getBackStackEntryCount() is positive.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                break;
            case R.id.toolbar_go_home:
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    // A SecureLoginFragment opened for the CONSULT login type gets the inclusive
                    // call made twice. Any other fragment on top takes the single popBackStack() path.
                    if (fragmentManager.findFragmentById(R.id.fragment_container) instanceof SecureLoginFragment) {
                        if (((SecureLoginFragment)fragmentManager.findFragmentById(R.id.fragment_container)).getLoginType() == BaseFragment.AlertType.CONSULT.ordinal()) {
                            // With a null name and POP_BACK_STACK_INCLUSIVE, each call
                            // synchronously pops every entry on the back stack.
                            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            // Other login types step back one entry, asynchronously.
                            fragmentManager.popBackStack();
                        }
                    } else {
                        fragmentManager.popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: views exist only after setContentView, so binding and every findViewById
     * come after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before getSupportActionBar() is used below.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The drawer fragment comes from the layout, so it is found by container id rather than
        // created here.
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout),
                toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        // All four buttons route to onClick, which tells them apart by id.
        findViewById(R.id.toolbar_home_button).setOnClickListener(this);
        findViewById(R.id.toolbar_go_home).setOnClickListener(this);
        findViewById(R.id.toolbar_log_out).setOnClickListener(this);
        findViewById(R.id.toolbar_back_button).setOnClickListener(this);

        // Added with replace but not to the back stack, so popping the back stack never undoes
        // this transaction.
        homeFragment = HomeFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, homeFragment);
        transaction.commit();

        // When no interceptor exists yet, ApiClient.getApi is called with this activity. Otherwise
        // the existing interceptor is given this activity, so it refers to the current one rather
        // than an earlier one.
        if (ApiClient.interceptor == null) {
            ApiClient.getApi(this);
        }
        else {
            ApiClient.interceptor.setActivity(this);
        }
    }

    /**
     * Inflates menu_main, and returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Every item is left to the superclass's handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
