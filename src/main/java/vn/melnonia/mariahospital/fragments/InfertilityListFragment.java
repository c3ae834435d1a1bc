/*
 * Lists magazine-style media items for the media type given in the arguments, fetched
 * asynchronously into a MagazineMediaAdapter, and opens InfertilityDetailFragment for a tapped
 * row. onCreateView must set mediaType and create the adapter before loadList runs, because the
 * request uses the type and the callback writes into the adapter.
 */
package vn.melnonia.mariahospital.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Retrofit;
import retrofit.Callback;
import retrofit.Response;

import app.adapters.MagazineMediaAdapter;
import app.model.MediaListResponse;
import app.alert.fragment.BaseFragment;
import app.api.ApiClient;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;

public class InfertilityListFragment extends BaseFragment {

    @BindView(R.id.infertility_list_container) public ListView mListView;

    public MagazineMediaAdapter adapter;
    /**
     * Taken from the arguments and passed unchanged to the adapter, the list request and every
     * detail screen opened from here.
     */
    public int mediaType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_infertility_list, container, false);
        ButterKnife.bind(this, rootView);
        ((MainActivity)getActivity()).setScreenTitle("Fun \ub09c\uc784\uc2a4\ud130\ub514");
        ((MainActivity)getActivity()).showBackToolbar();
        // getArguments must be non-null here. A missing key falls back to the magazine ordinal,
        // the same value HomeFragment puts for page 4.
        Bundle args = getArguments();
        mediaType = args.getInt("Therapy media type", BaseFragment.ServiceType.MAGAZINE.ordinal());
        adapter = new MagazineMediaAdapter(getActivity(),  mediaType);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row item is cast to MediaListResponse.Media, so the adapter must return that
                // type. Its sequence number identifies the entry the detail screen will request.
                MediaListResponse.Media item = (MediaListResponse.Media) parent.getItemAtPosition(position);
                InfertilityDetailFragment magazineDetailFragment = InfertilityDetailFragment.newInstance();
                Bundle arg = new Bundle();
                arg.putInt("Therapy media type", mediaType);
                arg.putLong("Therapy media seq", item.getSeq());
                magazineDetailFragment.setArguments(arg);
                BaseFragment.replaceFragment(getActivity(), magazineDetailFragment);
            }
        });
        loadList();
        return rootView;
    }

    public final void loadList() {
        // Progress is shown before the call and hidden on every path: directly when a body
        // arrives, or through onFailure when the body is missing or the call fails.
        showProgress(true);
        ApiClient.getApi(getActivity())
                .getMagazineList(mediaType)
                .enqueue(new Callback<MediaListResponse>() {
                    @Override
                    public void onResponse(Response<MediaListResponse> response, Retrofit call) {
                        if (response.body() == null) {
                            onFailure(null);
                            return;
                        }
                        showProgress(false);
                        // Only a "200" result replaces the adapter's items; other codes keep
                        // whatever the list showed before.
                        if (response.body().getResultCode().equals("200")) {
                            adapter.setMediaItems(response.body().getMedias());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showProgress(false);
                    }
                });
    }

    public static InfertilityListFragment newInstance() {
        return new InfertilityListFragment();
    }

    /**
     * Static accessors that expose the fragment's media type and adapter to other code.
     */
    public static int getMediaType(InfertilityListFragment fragment) {
        return fragment.mediaType;
    }
    public static MagazineMediaAdapter getAdapter(InfertilityListFragment fragment) {
        return fragment.adapter;
    }
}
