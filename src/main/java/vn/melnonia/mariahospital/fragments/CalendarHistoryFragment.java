/*
 * Shows a list of the user's past calendar rotations fetched from the server. onCreateView
 * inflates the layout, binds views and creates the adapter before calling loadHistory, because the
 * asynchronous callback writes into adapter. The adapter is given this fragment at construction,
 * and setAverageTitle updates the header from outside. The close button, wired in initViews, pops
 * this fragment off the back stack.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.adapters.CalendarHistoryAdapter;
import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.model.RotationResponse;

import vn.melnonia.mariahospital.R;

public class CalendarHistoryFragment extends BaseFragment {
    @BindView(R.id.calendar_history_lv) public ListView mListView;
    @BindView(R.id.calendar_history_title) public TextView title;

    public CalendarHistoryAdapter adapter;

    public static CalendarHistoryFragment newInstance() {
        CalendarHistoryFragment fragment = new CalendarHistoryFragment();
        return fragment;
    }

    /**
     * Shows the progress indicator and enqueues the request. The callback runs later, which is why
     * adapter must already exist when this is called.
     */
    public final void loadHistory() {
        showProgress(true);

        ApiClient.getApi(getActivity()).getMyCalendarHistory().enqueue(new Callback<RotationResponse>() {
            @Override
            public void onResponse(Response<RotationResponse> response, Retrofit call) {
                // A null body is sent through onFailure, so the progress indicator is hidden on
                // every path, not only on network errors.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);

                String url = response.raw().request().urlString();
                Log.d("CalendarHistory url", url);

                // Only a result code of exactly "200" fills the list. Any other code leaves the
                // adapter as it was and shows no message.
                if (response.body().getResultCode().equals("200")) {
                    adapter.setItems(response.body().getRotations());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showProgress(false);
            }
        });
    }

    /**
     * Puts the number into the fixed label; for example, an average of 28 makes the label end in
     * "(평균:28일)".
     */
    public void setAverageTitle(int average) {
        title.setText("나의 생리주기(평균:"+average+"일)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_history, container, false);
        ButterKnife.bind(this, rootView);
        // Created here, after binding, so mListView exists to receive it and loadHistory's
        // callback has a target.
        adapter = new CalendarHistoryAdapter(getActivity(), this);
        mListView.setAdapter(adapter);
        loadHistory();
        return rootView;
    }

    @Override public void initViews() {
        super.initViews();

        rootView.findViewById(R.id.calendar_history_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
