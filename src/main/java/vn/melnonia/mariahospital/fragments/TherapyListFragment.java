/*
 * Lists therapy media of one type and starts playback. onCreateView reads the media type from the
 * arguments and backs the ListView with a MediaAdapter. It picks the title and coach mark by type,
 * then calls fetchMediaList, whose Retrofit callback fills the adapter. A tap opens
 * MediaPlayerActivity with the item's type, sequence and URL. For the music list, saving instance
 * state sets a flag that makes the next onResume try the cartoon coach mark.
 */
package vn.melnonia.mariahospital.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.adapters.MediaAdapter;
import app.model.VideoListResponse;
import app.alert.fragment.BaseFragment;
import app.api.ApiClient;
import app.map.SettingsStore;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MediaPlayerActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;

public class TherapyListFragment extends BaseFragment {

    @BindView(R.id.theraphy_media_container)
    public ListView mListView;

    /**
     * Ordinal of ServiceType, set in onCreateView and reused by the fetch, the adapter and item
     * clicks.
     */
    public int mediaType;
    public MediaAdapter adapter;

    /**
     * Constants travel as ordinals in the "Therapy coach mark type" argument and are decoded by
     * position, so reordering them changes which coach mark a given int means.
     */
    public enum CoachMarkType{
        COACH_MARK, CARTOON;
    }

    /**
     * Set in onSaveInstanceState only for the music list. onResume then shows the CARTOON coach mark.
     */
    public boolean cartoonCoachPending = false;
    public static TherapyListFragment newInstance() {
        TherapyListFragment fragment = new TherapyListFragment();
        return fragment;
    }

    /**
     * Same stored-flag check as the therapy entry screen, using the "Self inject coachmark" key; a
     * missing flag reads as true.
     */
    public final void showSelfInjectCoachMark(){
        boolean showCoachMark = MariaHospitalApplication.getInstance().getStorage().getBoolean("Self inject coachmark", true);
        if (showCoachMark){
            SelfInjectCoachMark coachMark = SelfInjectCoachMark.newInstance();
            Bundle args = new Bundle();
            args.putString("Save key of using coachmark", "Self inject coachmark");
            coachMark.setArguments(args);
            coachMark.show(getActivity().getSupportFragmentManager(), "Self inject Coach Mark");
        }
    }
    public final void fetchMediaList(){
        // Both callback paths hide this progress again.
        showProgress(true);
        ApiClient.getApi(getActivity()).getPocketTherapyList(mediaType).enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Response<VideoListResponse> result, Retrofit call) {
                // A missing body is handled like a failure, which only hides the progress.
                if (result.body() == null) {
                    onFailure(null);
                    return;
                }
                showProgress(false);
                // Only a result code of exactly "200" replaces the adapter items; any other code
                // leaves the current list and just clears the progress.
                if (result.body().getResultCode().equals("200")) {
                    adapter.setItems(result.body().getVideos());
                }
            }

            @Override
            public void onFailure(Throwable exception) {
                showProgress(false);
            }
        });
    }

    /**
     * type must be a valid CoachMarkType ordinal, or values()[type] throws. The overlay is added
     * one level above this fragment. Each type has its own stored skip time, read with a default
     * of 0, and the overlay is added only when that time is earlier than now. Example: never
     * skipped gives now - 0 > 0, so it is shown; a stored time of now + 5000 gives -5000, so it is
     * hidden.
     */
    public final void showCoachMark(int type){
        SettingsStore settings = MariaHospitalApplication.getInstance().getStorage();
        TherapyCoachMarkFragment coachMark = TherapyCoachMarkFragment.newInstance();
        coachMark.setLevel(level + 1);
        Bundle args = new Bundle();
        args.putInt("Therapy coach mark type", type);
        coachMark.setArguments(args);
        long fromLastSkipTime;
        switch (CoachMarkType.values()[type]){
            case COACH_MARK:
                fromLastSkipTime = System.currentTimeMillis()- settings.getLong("Therapy coach mark last skip in millisecond", 0);
                break;
            default:
                fromLastSkipTime = System.currentTimeMillis()- settings.getLong("Therapy coach mark cartoon last skip in millisecond", 0);
                break;
        }
        if (fromLastSkipTime >0){
            addFragment(getActivity(), coachMark);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theraphy_list, container, false);
        ButterKnife.bind(this, rootView);
        // getArguments() must be non-null here; a missing key defaults to MUSIC. The adapter must
        // exist before fetchMediaList below, since its callback writes into it.
        mediaType = getArguments().getInt("Therapy media type", ServiceType.MUSIC.ordinal());
        adapter = new MediaAdapter(getActivity(), mediaType);
        mListView.setAdapter(adapter);
        navigateToTab(3);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                VideoListResponse.Video item = (VideoListResponse.Video) adapterView.getItemAtPosition(i);
                Bundle args = new Bundle();
                args.putInt("Therapy media type", mediaType);
                args.putLong("Therapy media seq", item.getSeq());
                args.putString("Therapy media url", item.getMediaUrl());
                intent.putExtras(args);
                startActivity(intent);
            }
        });
        // Injection videos show the self-inject coach mark, music shows the COACH_MARK type, and
        // any other type, such as yoga, shows none; each case sets its own screen title through
        // MainActivity.
        switch (ServiceType.values()[mediaType]){
            case INJECTION:
                ((MainActivity) getActivity()).setScreenTitle("주사 동영상");
                showSelfInjectCoachMark();
                break;
            case MUSIC:
                ((MainActivity) getActivity()).setScreenTitle("뮤직 테라피");
                showCoachMark(TherapyListFragment.CoachMarkType.COACH_MARK.ordinal());
                break;
            default:
                ((MainActivity) getActivity()).setScreenTitle("요가 테라피");
                break;
        }

        fetchMediaList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once set, the flag stays true, so every later resume of a music list repeats the
        // skip-time check.
        if (cartoonCoachPending){
            showCoachMark(TherapyListFragment.CoachMarkType.CARTOON.ordinal());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (mediaType == ServiceType.MUSIC.ordinal()){
            cartoonCoachPending =true;
        }
    }
}
