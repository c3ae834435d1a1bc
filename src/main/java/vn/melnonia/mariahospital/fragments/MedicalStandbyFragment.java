/*
 * Shows a waiting number, order time and doctor name fetched from the server when the view is
 * created and again on each tap of the refresh icon. The Retrofit callback chooses between the
 * status panel and the error panel from the result code, and fills the three text views on
 * success. initViews wires the refresh and home buttons to onClick, which either reloads or pops
 * the back stack.
 */
package vn.melnonia.mariahospital.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.model.BaseResponse;
import app.model.WaitingResponse;
import app.alert.fragment.BaseFragment;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;

/**
 * Medical Standby
 */
public class MedicalStandbyFragment extends BaseFragment {
    @BindView(R.id.medical_standby_wait_number)
    public TextView wait_number;
    @BindView(R.id.medical_standby_time)
    public TextView time;
    @BindView(R.id.medical_standby_doctor)
    public TextView doctor;
    @BindView(R.id.medical_standby_status)
    public LinearLayout standbyScreen;
    @BindView(R.id.medical_standby_refresh)
    public ImageView btn_refresh;
    @BindView(R.id.medical_stanby_home_btn)
    public Button home;
    @BindView(R.id.medical_standby_error)
    public LinearLayout errorScreen;
    public Context context;

    public static MedicalStandbyFragment newInstance() {
        MedicalStandbyFragment instance = new MedicalStandbyFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_medical_standby, container, false);
        ((MainActivity)getActivity()).setScreenTitle(getResources().getString(R.string.medical_standby_screen_title));
        navigateToTab(2);
        ButterKnife.bind(this, rootView);
        // Both panels start hidden. The status panel is INVISIBLE rather than GONE, so it keeps
        // its layout space until a response arrives.
        errorScreen.setVisibility(View.GONE);
        standbyScreen.setVisibility(View.INVISIBLE);
        // Kept for the callback, which reads string resources after the request returns.
        context = getContext();
        loadStandbyStatus();
        return rootView;
    }

    public final void loadStandbyStatus() {
        showProgress(true);
        ApiClient.getApi(getActivity()).getWaitNumber().enqueue(new Callback<WaitingResponse>() {
            @Override
            public void onResponse(Response<WaitingResponse> response, Retrofit apiCall) {
                if (response.body() == null) {
                    // A null body takes the failure path, which hides the progress indicator and
                    // shows the network error.
                    onFailure(null);
                    return;
                }
                showProgress(false);
                // Only the result code is read through this BaseResponse reference; the waiting
                // details come from response.body(), which is typed WaitingResponse.
                BaseResponse standby = response.body();
                Log.d("Patient logging url", String.valueOf(response.raw().request().url()));
                Log.d("Medical standby", standby.getResultCode());
                if(standby.getResultCode().equals("200")) {
                    standbyScreen.setVisibility(View.VISIBLE);
                    errorScreen.setVisibility(View.GONE);
                    wait_number.setText(response.body().getWaiting().getWaitNum());
                    String rawTime = response.body().getWaiting().getOrderTime();
                    // Drops the last three characters, so "10:30:00" becomes "10:30". The string
                    // must be at least three characters long, or substring throws.
                    String formatedTime = rawTime.substring(0, rawTime.length()-3);
                    time.setText(context.getResources().getString(R.string.medical_standby_time) + " " + formatedTime);
                    doctor.setText(context.getResources().getString(R.string.medical_standby_doctor) + " " + response.body().getWaiting().getDoctorName());
                } else {
                    standbyScreen.setVisibility(View.GONE);
                    errorScreen.setVisibility(View.VISIBLE);
                    // Any code other than "200" shows the error panel, and "103" also opens a
                    // dialog.
                    if(response.body().getResultCode().equals("103")) {
                        showNetworkErrorDialog(MedicalStandbyFragment.this, "103");
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
                // Runs both for transport errors and for null bodies passed on from onResponse.
                showNetworkError();
            }
        });
    }

    @Override
    public void initViews() {
        // Both listeners are this fragment, so each click goes to onClick below and is told apart
        // by view id.
        home.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.medical_standby_refresh:
                loadStandbyStatus();
                break;
            case R.id.medical_stanby_home_btn:
                getFragmentManager().popBackStack();
        }
    }
}
