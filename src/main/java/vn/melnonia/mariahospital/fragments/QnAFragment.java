package vn.melnonia.mariahospital.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import n.e_2;
import n.s;
import n.t;

import app.adapters.QnaAdapter;
import app.alert.fragment.BaseFragment;
import app.api.ApiClient;
import app.model.BranchInfo;
import app.model.QuestionListResponse;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

public class QnAFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @BindView(R.id.qna_list_view)
    public ListView       listView;
    @BindView(R.id.qna_home_btn)
    public Button         home;
    @BindView(R.id.qna_new_question)
    public Button         new_question;
    @BindView(R.id.qna_kakao_talk)
    public LinearLayout   btn_kakao;
    @BindView(R.id.qna_web)
    public Button         btn_web;
    public QnaAdapter adapter;
    /**
     * Pages are numbered from 1. onCreateView loads page 1, and onScroll increments the page
     * before each further load.
     */
    public int        page;
    public int        lastPosition;
    public boolean hasMore   = true;
    public String  kakaoUrl = null;

    public QnAFragment() {
    }

    public static QnAFragment newInstance() {
        QnAFragment fragment = new QnAFragment();
        return fragment;
    }

    public void loadPage(int pageNumber) {
        showProgress(true);
        ApiClient.getApi(k()).getQuestionList(pageNumber).I(new e_2<QuestionListResponse>() {
            @Override
            public void a(s<QuestionListResponse> result, t call) {
                showProgress(false);
                Log.d("QnA url", result.d().x().toString());
                String code = result.a().getResultCode();
                // "501" marks the end of the list and stops further paging. "401" opens the secure
                // login screen with request code 5000, replacing this fragment only while O() is
                // true.
                switch (code) {
                    case "200":
                        adapter.addItems(result.a().getQuestions());
                        break;
                    case "401":
                        SecureLoginFragment fragment = SecureLoginFragment.newInstance();
                        Bundle b = new Bundle();
                        b.putInt("Secure login key", AlertType.CONSULT.ordinal());
                        fragment.f1(b);
                        fragment.p1(QnAFragment.this, 5000);

                        if (O()) {
                            // Guards against replacing fragments from a callback that arrives
                            // after this fragment is no longer in the state O() checks.
                            replaceFragment(k(), fragment);
                        }
                        break;
                    case "501":
                        hasMore = false;
                        break;
                    case "103":
                        showNetworkErrorDialog(QnAFragment.this, "103");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void b(Throwable t) {
                showProgress(false);
                showNetworkError();
            }
        });
    }

    @OnClick(R.id.qna_web)
    public void onBtnWebClick() {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("https://www.clinic.example/reservation/qna_list.asp"));
        r1(browser);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_q_n_a, container, false);
        ButterKnife.bind(this, rootView);
        ((MainActivity) k()).setScreenTitle("온라인 상담");
        adapter = new QnaAdapter(k(), this, rootView);
        listView.setAdapter(adapter);
        home.setOnClickListener(this);
        new_question.setOnClickListener(this);
        btn_kakao.setOnClickListener(this);

        navigateToTab(2);
        page = 1;
        loadPage(page);

        // A stored branch of 0, or a branch with no matching entry, leaves kakaoUrl null. The
        // Kakao button then only shows an error dialog.
        long code = MariaHospitalApplication.getInstance().getStorage().getLong("Login patient's branch", 0);
        for (BranchInfo item : ((BaseActivity) k()).getItems()) {
            if (item.getBranchId() == code) {
                kakaoUrl = item.getKakaoUrl();
                break;
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qna_kakao_talk:
                if (kakaoUrl == null) {
                    showNetworkErrorDialog(this, "Kakao link null");
                    return;
                }
                Uri uri = Uri.parse(kakaoUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // ActivityNotFoundException is thrown when no installed app can open the URL.
                try {
                    r1(intent);
                } catch (ActivityNotFoundException e) {
                    showNetworkErrorDialog(this, "Activity not found");
                }
                break;

            case R.id.qna_home_btn:
                w().i();
                break;

            case R.id.qna_new_question:
                NewQuestionFragment fragment = NewQuestionFragment.newInstance();
                replaceFragment(k(), fragment);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Load more data if last item is visible
     *
     * @param view             the listview
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount   length of the embedded adapter
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.qna_list_view) {
            // Worked example: first visible item 10 and 5 visible items give lastItem 15. A total
            // of 15 means the last row is on screen.
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                // onScroll fires many times while the list rests at the bottom. lastPosition
                // ensures one load per new list length, and the adapter growing after a load
                // changes totalItemCount and re-arms it.
                if (lastPosition != lastItem) {
                    lastPosition = lastItem;
                    if (hasMore) {
                        page++;
                        loadPage(page);
                    }
                }
            }
        }
    }
}
