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

import n.e_2;
import n.s;
import n.t;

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

    public final void loadHistory() {
        showProgress(true);

        ApiClient.getApi(k()).getRotationHistory().I(new e_2<RotationResponse>() {
            @Override
            public void a(s<RotationResponse> response, t call) {
                showProgress(false);

                String url = response.d().x().q();
                Log.d("CalendarHistory url", url);

                if (response.a().getResultCode().equals("200")) {
                    adapter.setItems(response.a().getRotations());
                }
            }

            @Override
            public void b(Throwable error) {
                showProgress(false);
            }
        });
    }

    public void setAverageTitle(int average) {
        title.setText("나의 생리주기(평균:"+average+"일)");
    }

    @Override
    public View i0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_history, container, false);
        ButterKnife.b(this, rootView);
        adapter = new CalendarHistoryAdapter(k(), this);
        mListView.setAdapter(adapter);
        loadHistory();
        return rootView;
    }

    @Override public void initViews() {
        super.initViews();

        rootView.findViewById(R.id.calendar_history_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                w().l();
            }
        });
    }
}
