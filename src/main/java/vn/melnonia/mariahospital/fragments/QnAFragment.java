/*
 * Shows the consultation question list page by page and offers ways to ask a question or open
 * related pages. onCreateView resets page, lastPosition and hasMore, requests page 1 and picks
 * kakaoUrl from the branch entry that matches the stored branch. onScroll requests the next page
 * when the last row comes into view and hasMore is still true. loadPage appends results, stops
 * paging on "501", or swaps in SecureLoginFragment on "401".
 */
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

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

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
    @BindView(R.id.qna_web_btn)
    public Button         btn_web;
    /**
     * Recreated in each onCreateView, so a rebuilt view starts with an empty list.
     */
    public QnaAdapter adapter;
    /**
     * 1-based number of the last requested page; onScroll increments it before each further load.
     */
    public int        page;
    /**
     * The lastItem value that last triggered a load, so repeated scroll callbacks at the same
     * bottom do not request the same page twice.
     */
    public int        lastPosition;
    /**
     * Cleared when the server answers "501", and no further pages are requested after that.
     */
    public boolean hasMore   = true;
    /**
     * Stays null when no branch matches the stored branch id; the qna_kakao_talk button then shows
     * an error dialog.
     */
    public String  kakaoUrl = null;

    public QnAFragment() {
    }

    public static QnAFragment newInstance() {
        QnAFragment fragment = new QnAFragment();
        return fragment;
    }

    public void loadPage(int pageNumber) {
        showProgress(true);
        ApiClient.getApi(getActivity()).getConsultList(pageNumber).enqueue(new Callback<QuestionListResponse>() {
            @Override
            public void onResponse(Response<QuestionListResponse> result, Retrofit call) {
                // A missing body is handled like a network failure.
                if (result.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);
                Log.d("QnA url", result.raw().request().toString());
                String code = result.body().getResultCode();
                // "501" marks the end of the list and stops further paging. "401" opens the secure
                // login screen with request code 5000, replacing this fragment only while isAdded() is
                // true.
                switch (code) {
                    case "200":
                        // Appends, so rows from earlier pages stay in the list.
                        adapter.addItems(result.body().getQuestions());
                        break;
                    case "401":
                        SecureLoginFragment fragment = SecureLoginFragment.newInstance();
                        Bundle b = new Bundle();
                        b.putInt("Secure login key", AlertType.CONSULT.ordinal());
                        fragment.setArguments(b);
                        fragment.setTargetFragment(QnAFragment.this, 5000);

                        if (isAdded()) {
                            // Guards against replacing fragments from a callback that arrives
                            // after this fragment is no longer in the state isAdded() checks.
                            replaceFragment(getActivity(), fragment);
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
            public void onFailure(Throwable t) {
                // Transport failures hide the progress indicator and show the generic network
                // error.
                showProgress(false);
                showNetworkError();
            }
        });
    }

    @OnClick(R.id.qna_web_btn)
    public void onBtnWebClick() {
        // Opens a fixed page with ACTION_VIEW, leaving the system to pick the app that shows it.
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("https://www.clinic.example/reservation/qna_list.asp"));
        startActivity(browser);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_q_n_a, container, false);
        ButterKnife.bind(this, rootView);
        ((MainActivity) getActivity()).setScreenTitle("온라인 상담");
        adapter = new QnaAdapter(getActivity(), this, rootView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        home.setOnClickListener(this);
        new_question.setOnClickListener(this);
        btn_kakao.setOnClickListener(this);

        navigateToTab(2);
        // Paging state is reset before the first request, so a recreated view starts again from
        // page 1.
        page = 1;
        lastPosition = 0;
        hasMore = true;
        loadPage(page);

        // Defaults to 0 when no branch is stored; the loop keeps the first BranchInfo whose id
        // matches.
        long branchId = MariaHospitalApplication.getInstance().getStorage().getLong("Login patient's branch", 0);
        for (BranchInfo item : ((BaseActivity) getActivity()).getItems()) {
            if (item.getBranchId() == branchId) {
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
                // Without a matching branch URL there is nothing to open, so an error dialog is
                // shown instead.
                if (kakaoUrl == null) {
                    showNetworkErrorDialog(this, "Kakao link null");
                    return;
                }
                Uri uri = Uri.parse(kakaoUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // CATEGORY_BROWSABLE limits the match to activities that accept links opened from
                // a browser; if none exists, the catch shows an error dialog.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showNetworkErrorDialog(this, "Activity not found");
                }
                break;

            case R.id.qna_home_btn:
                // Returns to whatever sits below this fragment on the back stack.
                getFragmentManager().popBackStack();
                break;

            case R.id.qna_new_question:
                NewQuestionFragment fragment = NewQuestionFragment.newInstance();
                replaceFragment(getActivity(), fragment);
                break;
        }
    }

    /**
     * Required by OnScrollListener; paging is driven from onScroll alone.
     */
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
        // Example: with 10 rows all visible, lastItem is 10 and equals totalItemCount,
        // lastPosition moves from 0 to 10 and page 2 is requested, while later callbacks with the
        // same numbers are skipped. With an empty list, 0 + 0 equals 0 but matches the initial
        // lastPosition of 0, so nothing is requested before page 1 arrives.
        if (view.getId() == R.id.qna_list_view) {
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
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
