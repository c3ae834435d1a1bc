/*
 * Shows a patient's hormone test result: the date, the AMH and FSH values, fixed limit labels and
 * a marker drawn on a chart image. onCreateView reads the branch id, name and number saved in
 * SettingsStore and passes them to the result request. On a "200" code, the callback hands the
 * result to bindResult, which fills the text views and calls drawChart to paint the marker; a
 * "501" code swaps the result container for the error container. Button clicks toggle the chart
 * and popup panels or pop the back stack.
 */
package vn.melnonia.mariahospital.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.map.SettingsStore;
import app.model.HormoneResponse;
import app.alert.fragment.BaseFragment;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.views.Chart;

/**
 * MyResultFragment fragment.
 */

public class MyResultFragment extends BaseFragment {
    @BindView(R.id.my_result_date)
    public TextView date;
    @BindView(R.id.my_result_patient)
    public TextView patient;
    @BindView(R.id.my_result_test_value)
    public TextView test_value;
    @BindView(R.id.my_result_overal)
    public TextView overal;
    @BindView(R.id.my_result_lower_limit)
    public TextView limit_lower;
    @BindView(R.id.my_result_upper_limit)
    public TextView limit_upper;
    @BindView(R.id.my_result_chart)
    public Chart chart;
    @BindView(R.id.my_result_fsh)
    public Button fsh;
    @BindView(R.id.my_result_chart_holder)
    public LinearLayout chart_holder;
    @BindView(R.id.my_result_popup)
    public LinearLayout popup;
    @BindView(R.id.my_result_popup_close)
    public ImageView popup_close;
    @BindView(R.id.go_home_btn)
    public Button home;
    @BindView(R.id.error_go_home_btn)
    public Button error_home;
    @BindView(R.id.my_result_container)
    public LinearLayout container_result;
    @BindView(R.id.my_result_container_error)
    public RelativeLayout container_error;

    /**
     * Loaded from SettingsStore in onCreateView; -1 and empty strings are the defaults when
     * nothing is stored.
     */
    public long branchId;
    public String patientName;
    public String patientNumber;
    public static MyResultFragment newInstance() {
        MyResultFragment instance = new MyResultFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_result, container, false);
        navigateToTab(2);
        ((MainActivity)getActivity()).setScreenTitle("검사 결과");
        ButterKnife.bind(this, rootView);
        SettingsStore storage = MariaHospitalApplication.getInstance().getStorage();
        branchId = storage.getLong("Login patient's branch", -1L);
        patientName = storage.getString("Login patient name", "");
        patientNumber = storage.getString("Login patient number", "");
        loadResult();
        return rootView;
    }

    public final void loadResult() {
        showProgress(true);
        ApiClient.getApi(getActivity()).getTestResult(branchId, patientNumber, patientName).enqueue(new Callback<HormoneResponse>() {
            @Override
            public void onResponse(Response<HormoneResponse> response, Retrofit apiCall) {
                // isAdded() is checked because the response can arrive after the fragment has left
                // its activity, when its views and resources are no longer usable. That case and a
                // null body both only hide the progress indicator.
                if (!isAdded() || response.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);
                Log.d("My result", response.raw().request().url().toString());
                // Codes other than "200", "501" and "103" leave the screen as it is, with only the
                // progress indicator hidden.
                if(response.body().getResultCode().equals("200")) {
                    bindResult(response.body().getHormone());
                } else if(response.body().getResultCode().equals("501")) {
                    container_result.setVisibility(View.GONE);
                    container_error.setVisibility(View.VISIBLE);
                } else if (response.body().getResultCode().equals("103")) {
                    showNetworkErrorDialog(MyResultFragment.this, "103");
                }
            }
            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
            }
        });
    }

    public final void drawChart(int position, float fetchHeight) {
        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        // With density scaling off, the bitmap keeps the image file's own pixel size, so the fixed
        // coordinates below refer to those pixels on any screen density.
        myOptions.inScaled = false;

        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chart, myOptions);

        // decodeResource returns an immutable bitmap, so a mutable copy is needed before a Canvas
        // can draw on it.
        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff5653"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // The marker is drawn onto this same bitmap after it is set, which is why invalidate() is
        // called at the end to redraw the view.
        chart.setImageBitmap(mutableBitmap);
        chart.setBackgroundResource(R.drawable.chart);

        // Marker position in chart image pixels
        float markerY = 529 - 481 * fetchHeight / 12.0F;
        // fetchHeight 0..12 maps to 529..48 (6 gives 288.5); position 0..6 maps to 110..878 in
        // steps of exactly 128.
        int markerX = ((768 * position) / 6) + 110;
        // Example: position 3 and fetchHeight 3 give markerX 494 and markerY 408.75, with a circle
        // of radius 15. Neither input is clamped.
        canvas.drawCircle(markerX, markerY, 15.0F, paint);
        chart.invalidate();
    }

    /**
     * Fills the labels in the order shown, then draws the chart with the age index as the
     * horizontal position and the AMH value as the height.
     */
    public final void bindResult(HormoneResponse.HormoneResult result) {
        String d = "검사일자 : ";
        d += result.getResultDate();
        date.setText(d);

        patient.setText(patientName + " 님의 검사결과 입니다.");
        // AMH goes to test_value and FSH goes to overal; both pass through String.valueOf, so no
        // rounding or unit is added.
        test_value.setText(String.valueOf(result.getAmhValue()));
        overal.setText(String.valueOf(result.getFshValue()));
        // The limits are fixed strings and are not taken from the result.
        limit_lower.setText("1.7");
        limit_upper.setText("134.8");
        drawChart(result.getAgeIdx(), result.getAmhValue());
    }

    @Override
    public void initViews() {
        // All four listeners are this fragment, and onClick tells them apart by view id.
        fsh.setOnClickListener(this);
        popup_close.setOnClickListener(this);
        home.setOnClickListener(this);
        error_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_result_fsh:
                // The FSH button and the popup close button swap chart_holder and popup, so only
                // one of the two is visible after either tap.
                chart_holder.setVisibility(View.GONE);
                popup.setVisibility(View.VISIBLE);
                break;
            case R.id.my_result_popup_close:
                chart_holder.setVisibility(View.VISIBLE);
                popup.setVisibility(View.GONE);
                break;
            case R.id.go_home_btn:
                getFragmentManager().popBackStack();
                break;
            case R.id.error_go_home_btn:
                getFragmentManager().popBackStack();
                break;
        }
    }
}
