/*
 * Shows one hospital branch at a time from the list the host activity supplies, with arrow buttons
 * stepping through it and wrapping at both ends. Each branch change goes through
 * showCurrentBranch, which resets to the hospital tab and sends two API requests. The detail
 * response feeds bindHospital (gallery with paging dots, texts, hours table, phone number, one map
 * marker), and the doctor list feeds bindDoctors. Both requests share activeProgressCount and
 * showProgress from the base class. The map relies on the order onCreate (creates mapContext),
 * onCreateView (binds views, starts loading, builds markerIconProvider), then onActivityCreated
 * (attaches the map view).
 */
package vn.melnonia.mariahospital.fragments;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nhn.android.maps.NMapView;

import app.alert.fragment.BaseFragment;
import app.adapters.BranchGalleryAdapter;
import app.adapters.DoctorBranchAdapter;
import app.api.ApiClient;
import app.map.CalloutOverlay;
import app.map.MarkerIconProvider;
import app.map.control.MapViewContext;
import app.map.control.MapViewController;
import app.map.control.Overlay;
import app.map.control.OverlayItem;
import app.overlay.poi.PoiDataOverlay;
import app.overlay.poi.PoiOverlayManager;
import app.overlay.poi.TouchOverlay;
import overlay.PoiCollection;
import overlay.PoiItem;
import app.model.BranchInfo;
import app.model.DetailResponse;
import app.model.ProfileListResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.views.BranchGallery;

/**
 * The fragment is the click listener for its own buttons. initViews and bindHospital register it,
 * and onClick dispatches on the view id.
 */
public class BranchFragment extends BaseFragment {
    @BindView(R.id.branch_arrow_left)
    public LinearLayout    nav_prev;
    @BindView(R.id.branch_arrow_right)
    public LinearLayout    nav_next;
    @BindView(R.id.branch_hospital_name)
    public TextView        nav_name;

    @BindView(R.id.branch_detail_hospital)
    public ScrollView      layout_hospital;
    @BindView(R.id.branch_detail_hospital_btn)
    public Button          btnHospital;

    @BindView(R.id.branch_detail_doctors)
    public ListView        layout_doctor;
    @BindView(R.id.branch_detail_doctors_btn)
    public Button          btnDoctor;

    @BindView(R.id.branch_gallery)
    public BranchGallery   gallery;
    @BindView(R.id.branch_gallery_paging)
    public LinearLayout    gallery_paging;

    @BindView(R.id.branch_detail_hospital_title)
    public TextView        hospital_title;
    @BindView(R.id.branch_detail_hospital_content)
    public TextView        hospital_content;
    @BindView(R.id.branch_detail_hospital_address)
    public TextView        hospital_address;
    @BindView(R.id.branch_detail_hospital_table)
    public TableLayout hospital_medical_guide;
    @BindView(R.id.branch_detail_hospital_call_btn)
    public Button          hospital_call;
    @BindView(R.id.branch_detail_hospital_note)
    public TextView        hospital_note;
    @BindView(R.id.branch_detail_hospital_way_map)
    public ImageView       hospital_map;

    /**
     * Index of the paging dot now drawn as current. buildPagingDots resets it to 0 and
     * updatePagingDot moves it.
     */
    public int currentPage;
    public String phoneNumber;
    /**
     * Taken from the host activity in onCreateView. branchIndex indexes into it, and onClick keeps
     * branchIndex between 0 and size - 1 by wrapping.
     */
    public List<BranchInfo> branches;
    public int branchIndex;
    /**
     * Resolved from the theme's selectableItemBackground attribute and used as the background of
     * whichever tab is not selected. It is 0 if the attribute does not resolve to a resource.
     */
    public int selectableBackgroundRes;

    public MarkerIconProvider markerIconProvider;

    @BindView(R.id.mapView)
    public NMapView mMapView;
    public MapViewController mapController;
    public MapViewContext mapContext;
    public PoiOverlayManager mapOverlay;

    public BranchGalleryAdapter galleryAdapter;
    public DoctorBranchAdapter doctorAdapter;

    /**
     * Picks the overlay for a tapped item. If the parent is a POI overlay with no focused item, it
     * counts the items whose area intersects the tapped one. When that count is above 1, it shows
     * a toast and returns null instead of an overlay.
     */
    public final PoiOverlayManager.CalloutFactory calloutFactory = new PoiOverlayManager.CalloutFactory() {
        @Override
        public TouchOverlay createCalloutOverlay(
                Overlay parent, OverlayItem selected, final Rect clipped) {

            if (parent instanceof PoiDataOverlay) {
                final PoiDataOverlay poiOverlay = (PoiDataOverlay) parent;
                if (poiOverlay.getFocusedItem() == null) {
                    final PoiCollection poiData = poiOverlay.getPoiData();
                    // The count starts at 1 for the selected item itself, which the loop skips by
                    // identity. For example, a tap whose bounds intersect two other items gives 3,
                    // so the toast reads 3 overlapped items for the title and no callout is made.
                    int count = 1;
                    for (int i = 0; i < poiData.size(); i++) {
                        final OverlayItem item = poiData.getItem(i);
                        if (item == selected) continue;

                        final Rect itemArea = item.getClippedBounds();
                        if (!Rect.intersects(itemArea, selected.getClippedBounds()))
                            continue;

                        ++count;
                    }

                    if (count > 1) {
                        final String msg =
                                count + " overlapped items for " + selected.getTitle();

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                        return null;
                    }
                }
            }

            // A CalloutOverlay is used only for marked PoiItems. Every other case
            // falls through to the plain overlay.
            if (selected instanceof PoiItem && ((PoiItem) selected).isMarked()) {
                return new CalloutOverlay(
                        parent, selected, clipped, markerIconProvider);
            }

            // This is app.overlay.poi.CalloutOverlay, a different class from the imported
            // app.map.CalloutOverlay used above; the full name is what selects it.
            return new app.overlay.poi.CalloutOverlay(parent, selected, clipped, markerIconProvider);
        }
    };

    /**
     * Tapping a callout always shows a toast with the item's title. The log lines here are written
     * only when debugLogging is true.
     */
    public final PoiDataOverlay.OnItemStateListener calloutHandler = new PoiDataOverlay.OnItemStateListener() {
        @Override
        public void onItemSelected(PoiDataOverlay poi, PoiItem item) {
            if (debugLogging) Log.i(logTag, "onCalloutClick: title=" + item.getTitle());

            Toast.makeText(
                    getActivity(),
                    "onCalloutClick: " + item.getTitle(),
                    Toast.LENGTH_LONG
            ).show();
        }

        @Override
        public void onItemDeselected(PoiDataOverlay pdo, PoiItem i) {
            if (debugLogging) {
                if (i != null) Log.i(logTag, "onFocusChanged: " + i.toString());
                else Log.i(logTag, "onFocusChanged: " );
            }
        }
    };

    /**
     * Gates only the log calls in calloutHandler; the request URL log in loadBranch is written
     * regardless.
     */
    public Boolean debugLogging = false;
    public String logTag = "Naver log";

    public static BranchFragment newInstance() {
        return new BranchFragment();
    }

    /**
     * mapContext is first created in onCreate. onStart, onStop, onActivityCreated, onDestroy,
     * onPause and onResume all dereference it, so onCreate must run before any of them.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapContext.updateTiles();
    }

    /**
     * mapContext.flushTiles() runs before super.onStop(), the reverse of the order used in onStart.
     */
    @Override
    public void onStop() {
        mapContext.flushTiles();
        super.onStop();
    }

    /**
     * Sends the detail and doctor requests together, so their responses may arrive in either
     * order. Each request adds one to activeProgressCount right after it is enqueued. Its callback
     * takes exactly one away on every path (success, other result code or missing body) before
     * calling showProgress(false).
     */
    public final void loadBranch(long seq) {
        showProgress(true);
        ApiClient.getApi(getActivity()).getBranchInfo(seq).enqueue(new Callback<DetailResponse>() {
            @Override
            public void onResponse(Response<DetailResponse> detailAPIResponse, Retrofit call) {
                // A detached fragment or an empty body is routed through onFailure, so the counter
                // still drops once and no view is touched.
                if (!isAdded() || detailAPIResponse.body() == null) {
                    onFailure(null);
                    return;
                }
                activeProgressCount--;
                showProgress(false);

                // The result code is compared as the string 200. Any other code leaves the detail
                // views as they were.
                if(detailAPIResponse.body().getResultCode().equals("200")) {
                    bindHospital(detailAPIResponse.body().getResult());
                    // Scrolls the detail pane back to the top so a newly shown branch does not
                    // open at the old scroll position.
                    layout_hospital.scrollTo(0,0);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                activeProgressCount--;
                showProgress(false);
            }
        });
        activeProgressCount++;

        ApiClient.getApi(getActivity()).getBranchDoctorList(seq).enqueue(new Callback<ProfileListResponse>() {
            @Override
            public void onResponse(Response<ProfileListResponse> response, Retrofit call) {
                // A null body goes through onFailure so the counter still drops exactly once.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }
                activeProgressCount--;
                showProgress(false);

                Log.d("branch doctor url:", response.raw().request().url().toString());

                // As with the detail, only result code 200 replaces the doctor list.
                if(response.body().getResultCode().equals("200")) {
                    bindDoctors(response.body().getResults());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                activeProgressCount--;
                showProgress(false);
            }
        });
        activeProgressCount++;
    }

    /**
     * Swaps the two dot images and records the new page. For example, with currentPage 0 and
     * position 2, dot 0 turns default, dot 2 turns current and currentPage becomes 2. Both indexes
     * must name existing children of gallery_paging, since getChildAt returns null otherwise.
     */
    public final void updatePagingDot(int position) {
        ImageView currentDot = (ImageView) gallery_paging.getChildAt(currentPage);
        currentDot.setImageResource(R.drawable.viewpager_paging_dot_default);

        ImageView nextDot = (ImageView) gallery_paging.getChildAt(position);
        nextDot.setImageResource(R.drawable.viewpager_paging_dot_current);

        currentPage = position;
    }

    /**
     * Searches depth-first for the first NMapView in child order, starting with v itself. A view
     * that is not a ViewGroup ends that branch of the search, and null means none was found.
     */
    public final NMapView findMapView(View v) {
        if (!(v instanceof ViewGroup)) return null;

        final ViewGroup parent = (ViewGroup) v;
        if (parent instanceof NMapView) return (NMapView) parent;

        for (int i = 0; i < parent.getChildCount(); ++i) {
            final View child = parent.getChildAt(i);
            if (!(child instanceof ViewGroup)) continue;

            NMapView mapView = findMapView(child);
            if (mapView != null)
                return mapView;
        }

        return null;
    }

    /**
     * Builds one dot per gallery page, with the first marked current and currentPage reset to 0; a
     * count of 0 or 1 still yields a single dot. For 3 images the row holds current, default,
     * default, and setMargins gives the params used for the loop's dots an 8 pixel left margin.
     */
    public final void buildPagingDots(int numberOfDots) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        if (gallery_paging.getChildCount() > 0) {
            gallery_paging.removeAllViews();
        }

        ImageView imageView =new ImageView(getActivity());
        imageView.setImageResource(R.drawable.viewpager_paging_dot_current);
        currentPage = 0;
        gallery_paging.addView(imageView, params);

        params.setMargins(8, 0, 0, 0);
        for(int i = 1; i < numberOfDots; i++){
            imageView =new ImageView(getActivity());
            imageView.setImageResource(R.drawable.viewpager_paging_dot_default);
            gallery_paging.addView(imageView, params);
        }
    }

    public final void bindHospital(final DetailResponse.Detail detail) {
        // The image URLs arrive as one comma-separated string. An empty string still splits into
        // one element, so the gallery gets one page and one dot.
        String images[] = detail.getImageUrl().split(",");
        buildPagingDots(images.length);
        galleryAdapter = new BranchGalleryAdapter(getActivity(), images);
        gallery.setAdapter(galleryAdapter);
        // Keeping as many offscreen pages as there are images keeps every gallery page loaded.
        gallery.setOffscreenPageLimit(images.length);
        gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePagingDot(position);
            }

        });
        hospital_title.setText(detail.getTitle());
        hospital_content.setText(detail.getContent());
        hospital_address.setText(detail.getAddress());
        // The medical time map is read under the keys nom and sat as Gson LinkedTreeMaps, so these
        // casts depend on how Gson parsed the response. Each map must hold am, pm and lunch, or
        // toString throws on the missing value.
        com.google.gson.internal.LinkedTreeMap nom = (com.google.gson.internal.LinkedTreeMap)detail.getMedicalTime().get("nom");
        com.google.gson.internal.LinkedTreeMap sat = (com.google.gson.internal.LinkedTreeMap)detail.getMedicalTime().get("sat");
        // Table rows 1, 2 and 3 take am, pm and lunch. Column 1 takes the nom value and column 2
        // the sat value, while row 0 and column 0 keep what the layout gives them.
        TextView tv = (TextView) ((TableRow) hospital_medical_guide.getChildAt(1)).getChildAt(1);
        tv.setText(nom.get("am").toString());
        tv = (TextView) ((TableRow) hospital_medical_guide.getChildAt(1)).getChildAt(2);
        tv.setText(sat.get("am").toString());
        tv = (TextView) ((TableRow) hospital_medical_guide.getChildAt(2)).getChildAt(1);
        tv.setText(nom.get("pm").toString());
        tv = (TextView) ((TableRow) hospital_medical_guide.getChildAt(2)).getChildAt(2);
        tv.setText(sat.get("pm").toString());
        tv = (TextView) ((TableRow) hospital_medical_guide.getChildAt(3)).getChildAt(1);
        tv.setText(nom.get("lunch").toString());
        tv = (TextView) ((TableRow) hospital_medical_guide.getChildAt(3)).getChildAt(2);
        tv.setText(sat.get("lunch").toString());
        // The call button is wired here rather than in initViews, so dialing works only once a
        // detail has been bound.
        hospital_call.setOnClickListener(this);
        hospital_note.setText(detail.getMedicalNote());

        // Read by onClick when the call button builds the dial URI.
        phoneNumber = detail.getTelephone();

        // Any overlay from a previously shown branch is cleared before mapOverlay is replaced below.
        PoiOverlayManager poiOverlayManager = mapOverlay;
        if (poiOverlayManager != null) {
            poiOverlayManager.clearOverlays();
        }

        // A fresh collection per branch holds at most the one marker added below.
        final PoiCollection poiData = new PoiCollection(2, markerIconProvider);
        final int categoryId = 0;
        poiData.clear();
        // With a non-empty coordinate, the live map replaces the static image and the two
        // comma-separated parts go to addItem in reverse order, second part first. Without one,
        // the static hospital_map image is shown instead.
        if (!detail.getCoordinate().equals("")) {
            hospital_map.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            String tokens[] = detail.getCoordinate().split(",");
            poiData.addItem(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[0]), detail.getTitle(), 0x102, categoryId);
        } else {
            hospital_map.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
        }
        // A branch with no coordinate still gets an empty POI set.

        poiOverlayManager = mapOverlay =
                new PoiOverlayManager
                        (getActivity(), mMapView, markerIconProvider);

        // The state listener and callout factory set on the new overlay tie taps on the marker to
        // calloutHandler and calloutFactory.
        PoiDataOverlay poiDataOverlay = poiOverlayManager.createPoiDataOverlay(poiData, null);
        poiDataOverlay.zoomToItems(0);
        poiDataOverlay.setStateListener(calloutHandler);

        mapOverlay.setCalloutFactory(calloutFactory);

        mMapView.zoomByFactor(2.0f);
    }


    /**
     * A new adapter replaces the list contents on each bind, and it receives rootView as well as
     * the profiles.
     */
    public final void bindDoctors(List<ProfileListResponse.Profile> profileList) {
        doctorAdapter = new DoctorBranchAdapter(getActivity(), rootView, profileList);
        layout_doctor.setAdapter(doctorAdapter);
    }

    /**
     * Index 0 shows the hospital pane and any other value shows the doctor list. The selected tab
     * gets the active shape and style, and the other gets the theme background and the default
     * style.
     */
    public final void selectTab(int index) {
        if (index == 0) {
            setTabStyles(
                    R.drawable.shape_login_btn_active,
                    selectableBackgroundRes,
                    R.style.LoginLayoutBtnTextActivedStyle,
                    R.style.LoginLayoutBtnTextDefaultStyle);

            layout_hospital.setVisibility(View.VISIBLE);
            layout_doctor.setVisibility(View.GONE);
        } else {
            setTabStyles(
                    selectableBackgroundRes,
                    R.drawable.shape_login_btn_active,
                    R.style.LoginLayoutBtnTextDefaultStyle,
                    R.style.LoginLayoutBtnTextActivedStyle);

            layout_hospital.setVisibility(View.GONE);
            layout_doctor.setVisibility(View.VISIBLE);
        }
    }

    public final void setTabStyles(int hospitalTabBg, int doctorTabBg, int hospitalTabStyle, int doctorTabStyle) {
        btnHospital.setBackgroundResource(hospitalTabBg);
        btnDoctor.setBackgroundResource(doctorTabBg);

        // The setTextAppearance(int) form exists from API 23; older devices need the Context
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnHospital.setTextAppearance(hospitalTabStyle);
            btnDoctor.setTextAppearance(doctorTabStyle);
        } else {
            btnHospital.setTextAppearance(getContext(), hospitalTabStyle);
            btnDoctor.setTextAppearance(getContext(), doctorTabStyle);
        }
    }

    /**
     * Requires a non-empty branches list and an in-range branchIndex, since get throws otherwise.
     * Every branch change restarts on the hospital tab.
     */
    public final void showCurrentBranch() {
        selectTab(0);
        nav_name.setText(branches.get(branchIndex).getName());
        loadBranch(branches.get(branchIndex).getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView returns the inflated layout. A layout without an
        // NMapView stops the fragment with an exception.
        final NMapView mapView = findMapView(getView());
        if (mapView == null) {
            throw new IllegalArgumentException(
                    "NMapFragment dose not have an instance of NMapView.");
        }

        mapContext.setMapView(mapView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so that every later lifecycle method that uses it finds it set.
        mapContext = new MapViewContext(this.getActivity());
        mapContext.prepare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_branch, container, false);
        ButterKnife.bind(this, rootView);

        ((MainActivity) getActivity()).setScreenTitle(getResources().getString(R.string.branch_screen_title));
        navigateToTab(4);

        branches = ((BaseActivity) getActivity()).getItems();

        // show first branch
        branchIndex = 0;
        // This starts the requests before markerIconProvider is created at the end of this method.
        // bindHospital reads markerIconProvider, so it must exist before a detail response is bound.
        showCurrentBranch();

        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        selectableBackgroundRes = typedArray.getResourceId(0, 0);

        // Reassigns the field already filled by ButterKnife.bind, using the same id.
        mMapView = rootView.findViewById(R.id.mapView);

        mMapView.setNcpClientId("YOUR_NCP_CLIENT_ID");

        mMapView.setClickable(true);
        mMapView.setEnabled(true);
        mMapView.setFocusable(true);
        mMapView.setFocusableInTouchMode(true);
        mMapView.requestFocus();

        mapController = mMapView.getMapController();

        mMapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev)
            {
                // keep the parent from intercepting touches while the map is pressed
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                };

                // Because the listener returns true, the view's own touch handling would be
                // skipped. Calling onTouchEvent directly is what lets the map still receive the
                // gesture.
                v.onTouchEvent(ev);
                return true;
            }
        });

        // Needed by bindHospital and by both overlay types created in calloutFactory.
        markerIconProvider = new MarkerIconProvider(getActivity());
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The map context is released before super.onDestroy.
        mapContext.release();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.branch_arrow_left:
                // Stepping left from the first branch wraps to the last; with 3 branches, index 0
                // becomes 2.
                branchIndex = branchIndex - 1;
                if (branchIndex < 0) {
                    branchIndex = branches.size() - 1;
                }
                showCurrentBranch();
                break;

            case R.id.branch_arrow_right:
                // Stepping right from the last branch wraps to the first; with 3 branches, index 2
                // becomes 0.
                branchIndex = branchIndex + 1;
                if (branchIndex == branches.size()) {
                    branchIndex = 0;
                }
                showCurrentBranch();
                break;

            case R.id.branch_detail_hospital_btn:
                selectTab(0);
                break;

            case R.id.branch_detail_doctors_btn:
                selectTab(1);
                break;

            case R.id.branch_detail_hospital_call_btn:
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume both run super first, then notify the map context.
        mapContext.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapContext.onResume();
    }

    @Override
    public void initViews() {
        btnDoctor.setOnClickListener(this);
        btnHospital.setOnClickListener(this);
        nav_next.setOnClickListener(this);
        nav_prev.setOnClickListener(this);
    }
}
