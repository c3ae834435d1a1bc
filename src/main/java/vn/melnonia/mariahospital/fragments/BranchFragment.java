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
import app.client.core.map.CalloutOverlay;
import app.map.MarkerIconProvider;
import app.model.BranchInfo;
import app.model.DetailResponse;
import app.model.ProfileListResponse;

import java.util.List;

import n.s;
import n.t;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.views.BranchGallery;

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

    public int currentPage;
    public String phoneNumber;
    public List<BranchInfo> branches;
    public int branchIndex;
    public int selectableBackgroundRes;

    public MarkerIconProvider overlayManager;

    @BindView(R.id.mapView)
    public NMapView mMapView;
    public f.d.a.b.b mapController;
    public f.d.a.b.a mapContext;
    public f.d.a.c.a.d_2 mapOverlay;

    public BranchGalleryAdapter galleryAdapter;
    public DoctorBranchAdapter doctorAdapter;

    /**
     * Picks the overlay for a tapped item. If the parent is a POI overlay and p0() is false, it
     * counts the items whose area intersects the tapped one. When that count is above 1, it shows
     * a toast and returns null instead of an overlay.
     */
    public final f.d.a.c.a.d_2.g_2 overlayTouchHandler = new f.d.a.c.a.d_2.g_2() {
        @Override
        public f.d.a.c.a.b a(
                f.d.a.b.d_2 parent, f.d.a.b.e_2 selected, final Rect clipped) {

            if (parent instanceof f.d.a.c.a.e_2) {
                final f.d.a.c.a.e_2 poiOverlay = (f.d.a.c.a.e_2) parent;
                if (!poiOverlay.p0()) {
                    final f.d.a.b.y.a poiData = poiOverlay.o0();
                    // Starts at 1 for the selected item itself. With two overlapping neighbours,
                    // count reaches 3 and the toast reads "3 overlapped items for <title>".
                    int count = 1;
                    for (int i = 0; i < poiData.e(); i++) {
                        final f.d.a.b.e_2 item = poiData.g(i);
                        if (item == selected) continue;

                        final Rect itemArea = item.g();
                        if (!Rect.intersects(itemArea, selected.g()))
                            continue;

                        ++count;
                    }

                    if (count > 1) {
                        final String msg =
                                count + " overlapped items for " + selected.p();

                        Toast.makeText(k(), msg, Toast.LENGTH_LONG).show();

                        return null;
                    }
                }
            }

            // A CalloutOverlay is used only for y.b items whose Q() is true. Every other case
            // falls through to the plain overlay.
            if (selected instanceof f.d.a.b.y.b && ((f.d.a.b.y.b) selected).Q()) {
                return new CalloutOverlay(
                        parent, selected, clipped, overlayManager);
            }

            return new f.d.a.c.a.a(parent, selected, clipped, overlayManager);
        }
    };

    public final f.d.a.c.a.e_2.f_2 calloutHandler = new f.d.a.c.a.e_2.f_2() {
        @Override
        public void a(f.d.a.c.a.e_2 poi, f.d.a.b.y.b item) {
            if (debugLogging) Log.i(logTag, "onCalloutClick: title=" + item.p());

            Toast.makeText(
                    k(),
                    "onCalloutClick: " + item.p(),
                    Toast.LENGTH_LONG
            ).show();
        }

        @Override
        public void b(f.d.a.c.a.e_2 pdo, f.d.a.b.y.b i) {
            // i may be null here, so a title-less line is logged instead of calling toString().
            if (debugLogging) {
                if (i != null) Log.i(logTag, "onFocusChanged: " + i.toString());
                else Log.i(logTag, "onFocusChanged: " );
            }
        }
    };

    public Boolean debugLogging = false;
    public String logTag = "Naver log";

    public static BranchFragment newInstance() {
        return new BranchFragment();
    }

    /**
     * mapContext is first created in e0. A0, B0, Y, j0, u0 and y0 all dereference it, so e0 must
     * run before any of them.
     */
    @Override
    public void A0() {
        super.A0();
        mapContext.n();
    }

    /**
     * mapContext.o() runs before super.B0(), the reverse of the order used in A0.
     */
    @Override
    public void B0() {
        mapContext.o();
        super.B0();
    }

    /**
     * Starts two independent requests for one branch: detail and doctors. They may finish in
     * either order.
     */
    public final void loadBranch(long seq) {
        showProgress(true);
        ApiClient.getApi(k()).getBranchDetail(seq).I(new n.e_2<DetailResponse>() {
            @Override
            public void a(s<DetailResponse> detailAPIResponse, t call) {
                // Each request adds one to activeProgressCount and both of its callbacks remove
                // one. The counter returns to its starting value once both requests have finished,
                // on success or failure.
                activeProgressCount--;
                showProgress(false);

                if(detailAPIResponse.a().getResultCode().equals("200")) {
                    bindHospital(detailAPIResponse.a().getResult());
                    // Scrolls back to the top so a newly shown branch does not keep the previous
                    // scroll position.
                    layout_hospital.scrollTo(0,0);
                }
            }

            @Override
            public void b(Throwable t) {
                activeProgressCount--;
                showProgress(false);
            }
        });
        activeProgressCount++;

        ApiClient.getApi(k()).getBranchDoctors(seq).I(new n.e_2<ProfileListResponse>() {
            @Override
            public void a(s<ProfileListResponse> response, t call) {
                activeProgressCount--;
                showProgress(false);

                Log.d("branch doctor url:", response.d().x().p().toString());

                // Only result code "200" binds the list. Other codes leave the previous branch's
                // doctors in place.
                if(response.a().getResultCode().equals("200")) {
                    bindDoctors(response.a().getResults());
                }
            }

            @Override
            public void b(Throwable t) {
                activeProgressCount--;
                showProgress(false);
            }
        });
        activeProgressCount++;
    }

    /**
     * Requires currentPage and position to both be valid dot indices. getChildAt returns null
     * outside that range.
     */
    public final void updatePagingDot(int position) {
        ImageView currentDot = (ImageView) gallery_paging.getChildAt(currentPage);
        currentDot.setImageResource(R.drawable.viewpager_paging_dot_default);

        ImageView nextDot = (ImageView) gallery_paging.getChildAt(position);
        nextDot.setImageResource(R.drawable.viewpager_paging_dot_current);

        currentPage = position;
    }

    /**
     * Depth-first search that returns the first NMapView found, including v itself. Non-ViewGroup
     * children are skipped because they cannot be or contain one.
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
     * Rebuilds the dots from scratch and resets currentPage to 0. At least one dot is always
     * added, even when numberOfDots is 0.
     */
    public final void buildPagingDots(int numberOfDots) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        if (gallery_paging.getChildCount() > 0) {
            gallery_paging.removeAllViews();
        }

        ImageView imageView =new ImageView(k());
        imageView.setImageResource(R.drawable.viewpager_paging_dot_current);
        currentPage = 0;
        gallery_paging.addView(imageView, params);

        params.setMargins(8, 0, 0, 0);
        for(int i = 1; i < numberOfDots; i++){
            imageView =new ImageView(k());
            imageView.setImageResource(R.drawable.viewpager_paging_dot_default);
            gallery_paging.addView(imageView, params);
        }
    }

    public final void bindHospital(final DetailResponse.Detail detail) {
        // imageUrl is a comma-separated list. "a.jpg,b.jpg" gives two gallery pages and two dots.
        String images[] = detail.getImageUrl().split(",");
        buildPagingDots(images.length);
        galleryAdapter = new BranchGalleryAdapter(k(), images);
        gallery.setAdapter(galleryAdapter);
        // The offscreen limit equals the page count, so every page stays loaded once created.
        gallery.setOffscreenPageLimit(images.length);
        gallery.c(new ViewPager.l_2() {

            @Override
            public void c(int position) {
                updatePagingDot(position);
            }

        });
        hospital_title.setText(detail.getTitle());
        hospital_content.setText(detail.getContent());
        hospital_address.setText(detail.getAddress());
        // Fills a fixed table layout. Rows 1, 2 and 3 hold "am", "pm" and "lunch", and columns 1
        // and 2 hold "nom" and "sat". Row 0 and column 0 are not written here. Both maps must
        // contain all three keys.
        f.c.d.p.g_2 nom = (f.c.d.p.g_2)detail.getMedicalTime().get("nom");
        f.c.d.p.g_2 sat = (f.c.d.p.g_2)detail.getMedicalTime().get("sat");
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
        hospital_call.setOnClickListener(this);
        hospital_note.setText(detail.getMedicalNote());

        phoneNumber = detail.getTelephone();

        // Any overlay from a previously shown branch gets v() before mapOverlay is replaced below.
        f.d.a.c.a.d_2 onEventDismiss = mapOverlay;
        if (onEventDismiss != null) {
            onEventDismiss.v();
        }

        final f.d.a.b.y.a poiData = new f.d.a.b.y.a(2, overlayManager);
        final int categoryId = 0;
        poiData.d(1);
        // An empty coordinate shows the static map image and hides the map view. Otherwise the
        // first two comma-separated tokens are parsed as floats, as in "12.5,34.25".
        if (!detail.getCoordinate().equals("")) {
            hospital_map.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            String tokens[] = detail.getCoordinate().split(",");
            poiData.b(Float.parseFloat(tokens[0]), Float.parseFloat(tokens[1]), detail.getTitle(), 0x102, categoryId);
        } else {
            hospital_map.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);
        }
        // f() is called whether or not an item was added, so a branch with no coordinate still
        // gets an empty POI set.
        poiData.f();

        onEventDismiss = mapOverlay =
                new f.d.a.c.a.d_2
                        (k(), mMapView, overlayManager);

        f.d.a.c.a.e_2 poiDataOverlay = onEventDismiss.w(poiData, null);
        poiDataOverlay.r0(0);
        poiDataOverlay.q0(calloutHandler);

        mapOverlay.O(overlayTouchHandler);

        mMapView.z(2.0f);
    }


    public final void bindDoctors(List<ProfileListResponse.Profile> profileList) {
        doctorAdapter = new DoctorBranchAdapter(k(), rootView, profileList);
        layout_doctor.setAdapter(doctorAdapter);
    }

    /**
     * Index 0 selects the hospital tab. Any other value selects the doctors tab.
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

        // API 23 and later use the single-argument setTextAppearance. Older versions need the
        // Context overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnHospital.setTextAppearance(hospitalTabStyle);
            btnDoctor.setTextAppearance(doctorTabStyle);
        } else {
            btnHospital.setTextAppearance(r(), hospitalTabStyle);
            btnDoctor.setTextAppearance(r(), doctorTabStyle);
        }
    }

    /**
     * branches must be non-empty and branchIndex within range. Every branch switch resets to the
     * hospital tab before loading.
     */
    public final void showCurrentBranch() {
        selectTab(0);
        nav_name.setText(branches.get(branchIndex).getName());
        loadBranch(branches.get(branchIndex).getId());
    }

    @Override
    public void Y(Bundle savedInstanceState) {
        super.Y(savedInstanceState);

        // Fails fast when the inflated view tree has no NMapView, because mapContext cannot be
        // given one.
        final NMapView mapView = findMapView(K());
        if (mapView == null) {
            throw new IllegalArgumentException(
                    "NMapFragment dose not have an instance of NMapView.");
        }

        mapContext.p(mapView);
    }

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);

        mapContext = new f.d.a.b.a(this.k());
        mapContext.j();
    }

    @Override
    public View i0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_branch, container, false);
        ButterKnife.bind(this, rootView);

        ((MainActivity) k()).setScreenTitle(C().getString(R.string.branch_screen_title));
        navigateToTab(4);

        // This cast requires the host to be a BaseActivity, and the setScreenTitle cast above
        // requires a MainActivity.
        branches = ((BaseActivity) k()).getItems();

        // show first branch
        branchIndex = 0;
        // This starts the requests before overlayManager is created at the end of this method.
        // bindHospital reads overlayManager, so it must exist before a detail response is bound.
        showCurrentBranch();

        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = k().obtainStyledAttributes(attrs);
        selectableBackgroundRes = typedArray.getResourceId(0, 0);

        mMapView = (NMapView)rootView.findViewById(R.id.mapView);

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

                // The map still receives every event, and returning true keeps the event from
                // other touch handling.
                v.onTouchEvent(ev);
                return true;
            }
        });

        // Needed by bindHospital and by both overlay types created in overlayTouchHandler.
        overlayManager = new MarkerIconProvider(k());
        return rootView;
    }

    @Override
    public void j0() {
        mapContext.k();

        super.j0();
    }

    @Override
    public void l0() {
        super.l0();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Branch navigation wraps around. With 3 branches, going back from 0 lands on 2 and
            // going forward from 2 lands on 0.
            case R.id.branch_arrow_left:
                branchIndex = branchIndex - 1;
                if (branchIndex < 0) {
                    branchIndex = branches.size() - 1;
                }
                showCurrentBranch();
                break;

            case R.id.branch_arrow_right:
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
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. phoneNumber is set by bindHospital, the same method that registers this
                // button's listener.
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                r1(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void u0() {
        super.u0();
        mapContext.l();
    }

    @Override
    public void y0() {
        super.y0();
        mapContext.m();
    }

    /**
     * The call button is not registered here. bindHospital registers it once branch details
     * arrive.
     */
    @Override
    public void initViews() {
        btnDoctor.setOnClickListener(this);
        btnHospital.setOnClickListener(this);
        nav_next.setOnClickListener(this);
        nav_prev.setOnClickListener(this);
    }
}
