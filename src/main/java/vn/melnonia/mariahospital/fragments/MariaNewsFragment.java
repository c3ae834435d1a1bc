/*
 * Shows a paged list of board posts of one type and loads more as the user scrolls to the bottom.
 * onCreateView reads the type from the arguments, sets the screen title and requests page 1.
 * onScroll detects the end of the list and calls loadPage with the next page number. The Retrofit
 * callback replaces the adapter data for page 1 and appends it for later pages, and a result code
 * other than "200" turns further paging off.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.adapters.NewsAdapter;
import app.model.BoardListResponse;
import app.alert.fragment.BaseFragment;
import app.api.ApiClient;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;

public class MariaNewsFragment extends BaseFragment implements ListView.OnScrollListener {
    @BindView(R.id.maria_news_lv)
    public ListView mListView;

    public NewsAdapter adapter;
    public int newsType;
    /**
     * Indexed by newsType, so a type of 1 to 4 picks a title and slot 0 is left empty.
     */
    public final String[] newsTitles = {"", "한빛 공지사항", "한빛 소식", "프로그램 안내", "강의 안내"};
    public int pageNumber;
    /**
     * Holds the last bottom position (first visible plus visible count) that triggered a request;
     * onScroll compares against it so that one arrival at the bottom loads only one page.
     */
    public int lastRequestedIndex = 0;
    /**
     * Cleared when the server answers with a result code other than "200"; nothing in this class
     * sets it back to true.
     */
    public boolean loadEnabled = true;

    public static MariaNewsFragment newInstance() {
        MariaNewsFragment instance = new MariaNewsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maria_news, container, false);
        navigateToTab(4);
        ButterKnife.bind(this, rootView);
        // getArguments() is dereferenced, so callers must attach a bundle before the view is
        // created, and newInstance attaches none. When the key is absent, the type defaults to 2.
        newsType = getArguments().getInt("News type key", 2);
        ((MainActivity)getActivity()).setScreenTitle(newsTitles[newsType]);
        adapter = new NewsAdapter(getActivity(), rootView);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        // Reset on every view creation so that the first response replaces the list instead of
        // appending to it.
        pageNumber = 1;
        loadPage(pageNumber);
        return rootView;
    }

    public final void loadPage(int pageNumber) {
        showProgress(true);
        // The pageNumber parameter shadows the field. The request uses the parameter, while the
        // callback checks the field, which onScroll has already incremented before calling.
        ApiClient.getApi(getActivity()).getNoticeList(newsType, pageNumber).enqueue(new Callback<BoardListResponse>() {
            @Override
            public void onResponse(Response<BoardListResponse> response, Retrofit apiCall) {
                if (response.body() == null) {
                    // A null body takes the failure path, which only hides the progress indicator.
                    onFailure(null);
                    return;
                }
                showProgress(false);
                Log.d("News url", response.raw().request().url().toString());
                if(response.body().getResultCode().equals("200")) {
                    // The first page replaces the list, later pages are appended
                    if(MariaNewsFragment.this.pageNumber == 1) {
                        adapter.setData(response.body().getPosts(), newsType);
                    } else {
                        adapter.addItems(response.body().getPosts());
                    }
                } else {
                    loadEnabled = false;
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(view.getId() == R.id.maria_news_lv) {
            int lastItem = firstVisibleItem + visibleItemCount;
            Log.d("Scroll", "firstVisible=" + firstVisibleItem + " visible=" + visibleItemCount);
            Log.d("Scroll", "TotalItem=" + totalItemCount);
            // Example: first 10, visible 10, total 20 gives lastItem 20, so the bottom is reached
            // and page 2 is requested; later scroll events at the same position return at the next
            // check.
            if(lastItem == totalItemCount) {
                Log.d("Scroll", "pre last="+lastRequestedIndex);
                if(lastRequestedIndex == lastItem)
                    return;
                lastRequestedIndex = lastItem;
                if(loadEnabled) {
                    Log.d("Scroll", "able to load true");
                    loadPage(++pageNumber);
                }

            }
        }
    }
}
