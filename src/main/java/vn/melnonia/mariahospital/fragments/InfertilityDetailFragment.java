/*
 * Shows one magazine article. onCreateView reads the media type and sequence from the arguments
 * and calls loadDetail, which fetches the entry asynchronously. It then fills the title, a dotted
 * registration date and an HTML body rendered in a WebView. The close icon pops the back stack to
 * leave the screen.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.Retrofit;
import retrofit.Callback;
import retrofit.Response;

import app.model.MagazineListResponse;
import app.alert.fragment.BaseFragment;
import app.api.ApiClient;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;

public class InfertilityDetailFragment extends BaseFragment {

    @BindView(R.id.infertility_detail_title) public TextView title;
    @BindView(R.id.infertility_detail_time) public TextView time;
    @BindView(R.id.infertility_detail_webview) public WebView webView;
    @BindView(R.id.infertility_detail_btn_close) public ImageView btnClose;

    /**
     * Returns by popping the fragment manager's back stack rather than pushing a new screen.
     */
    @OnClick(R.id.infertility_detail_btn_close) public void onBtnCloseClicked() {
        getFragmentManager().popBackStack();
    }

    public static InfertilityDetailFragment newInstance() {
        return new InfertilityDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_infertility_detail, container, false);
        ButterKnife.bind(this, rootView);
        ((MainActivity)getActivity()).showBackToolbar();
        // Arguments must be set before the fragment is shown, since getArguments is dereferenced
        // directly; missing keys fall back to the magazine type and sequence 0.
        Bundle args = getArguments();
        int mediaType = args.getInt("Therapy media type",
                BaseFragment.ServiceType.MAGAZINE.ordinal());
        long mediaSeq = args.getLong("Therapy media seq", 0L);
        loadDetail(mediaType, mediaSeq);
        return rootView;
    }

    /**
     * Views are touched inside the callback, so the response is expected while the views bound in
     * onCreateView are still attached.
     */
    public final void loadDetail(int mediaType, long mediaSeq) {
        ApiClient.getApi(getActivity())
                .getMagazineInfo(mediaType, mediaSeq)
                .enqueue(new Callback<MagazineListResponse>() {
                    @Override
                    public void onResponse(Response<MagazineListResponse> response, Retrofit call) {
                        // A missing body is routed to onFailure, which does nothing, so the screen
                        // stays blank.
                        if (response.body() == null) {
                            onFailure(null);
                            return;
                        }
                        // Any result code other than "200" also leaves the screen unchanged. On
                        // success only the first magazine in the list is shown, so the list must
                        // not be empty.
                        if (response.body().getResultCode().equals("200")) {
                            MagazineListResponse.Magazine magazine = response.body().getMagazines().get(0);
                            title.setText(magazine.getTitle());
                            // The pattern renders the registered moment, read as epoch
                            // milliseconds in the device's default time zone, as a four-digit
                            // year, two-digit month and two-digit day joined by dots.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                            Calendar registeredDate = Calendar.getInstance();
                            registeredDate.setTimeInMillis(magazine.getRegisteredMoment());
                            time.setText(simpleDateFormat.format(registeredDate.getTime()));
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.getSettings().setJavaScriptEnabled(true);
                            // setMixedContentMode only exists from API 21, so older devices keep
                            // their default mixed-content handling.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                webView.getSettings().setMixedContentMode(
                                        WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            }
                            // The description is passed as HTML text with an empty base URL and an
                            // empty history URL.
                            webView.loadDataWithBaseURL("", magazine.getDescription(), "text/html", "UTF-8", "");
                            Log.d("html code", magazine.getDescription());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }
}
