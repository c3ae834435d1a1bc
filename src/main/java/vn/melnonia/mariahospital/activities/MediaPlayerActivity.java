/*
 * Plays one therapy video full screen with ExoPlayer and a media controller toggled by tapping.
 * onCreate reads the intent extras and builds the URL from a fixed base plus the "Therapy media
 * url" extra. It then wires touch and key input to the controller and prepares a player whose
 * video and audio renderers share one extractor source. The viewing is reported once through
 * logTherapyProgress. The SurfaceHolder callbacks hand the surface to the video renderer as it
 * comes and goes, and onDestroy releases the player, after which those callbacks do nothing.
 */
package vn.melnonia.mariahospital.activities;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import app.api.ApiClient;
import app.alert.fragment.BaseFragment;
import app.model.BaseResponse;

import vn.melnonia.mariahospital.R;

public class MediaPlayerActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Together these cap the source's buffer at 256 × 65,536 = 16,777,216 bytes (16 MiB),
     * allocated in 64 KiB segments.
     */
    private static final int BUFFER_SEGMENT_SIZE = 65536;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    public SeekMediaController mediaController;
    public ExoPlayer player;
    public MediaCodecVideoTrackRenderer videoRenderer;

    @BindView(R.id.root) public View root;
    @BindView(R.id.surface_view) public SurfaceView surfaceView;
    @BindView(R.id.video_frame) public AspectRatioFrameLayout videoFrame;

    /**
     * Back is swallowed while ready is false, which is the first second after onCreate.
     */
    @Override
    public void onBackPressed() {
        if (!ready) return;
        super.onBackPressed();
    }

    public boolean ready = false;

    /**
     * A fire-and-forget report of the opened media, whose response is only logged. A missing body
     * is treated like a failed call, and a result code of "200" logs completion.
     */
    public final void logTherapyProgress(long therapyMediaSequence, int requestType) {
        ApiClient.getApi(this)
                .setTherapyLog(therapyMediaSequence, requestType)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Response<BaseResponse> response, Retrofit call) {
                        if (response.body() == null) {
                            onFailure(null);
                            return;
                        }
                        Log.d("Theraphy set log", response.raw().request().urlString());
                        if (response.body().getResultCode().equals("200")) {
                            Log.d("Theraphy set log", "completed");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The intent must carry extras, or extras is null and this line throws.
        String videoUrl = "https://media.example/" + extras.getString("Therapy media url");
        Uri uri = Uri.parse(videoUrl);
        Log.d("Video link", videoUrl);
        // Returning true consumes every touch. A press toggles the controller and the release is
        // reported as a click for accessibility.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleController();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        // Back, escape and menu return false so they continue on to the activity. Every other key
        // goes to the controller's seek handling.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE
                        && keyCode != KeyEvent.KEYCODE_MENU) {
                    return mediaController.dispatchKeyEvent(event);
                }
                return false;
            }
        });
        mediaController = new SeekMediaController(this);
        mediaController.setAnchorView(root);
        // Registering the callback lets surfaceCreated and surfaceDestroyed keep the renderer's
        // surface in step with the view.
        surfaceView.getHolder().addCallback(this);

        // Sized for the two renderers passed to prepare below.
        player = ExoPlayer.Factory.newInstance(2);
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(this, null, "exoplayer");
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        videoRenderer = new MediaCodecVideoTrackRenderer(this, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        player.prepare(videoRenderer, audioRenderer);
        // The surface may not be valid yet. surfaceCreated sends it again once it exists.
        player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
        // Goes through the overridden setMediaPlayer, which stores the PlayerControl that the seek
        // keys need.
        mediaController.setMediaPlayer(new PlayerControl(player));
        mediaController.setEnabled(true);

        // Back is ignored until the player has been up for a second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 1000);

        // Sends the sequence and media type extras. If either is missing, Bundle returns 0 for it.
        logTherapyProgress(extras.getLong("Therapy media seq"),
                extras.getInt("Therapy media type"));

        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // Only MUSIC media finishes at the end. Other types leave the activity open on the
                // ended player.
                if (state == ExoPlayer.STATE_ENDED) {
                    if (BaseFragment.ServiceType.MUSIC.ordinal() ==
                            getIntent().getExtras().getInt("Therapy media type")) {
                        finish();
                    }
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Nulling the field makes repeat calls and later surface callbacks skip the released player.
     */
    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * A timeout of 0 keeps the controller up until hide is called.
     */
    public final void showController() {
        if (mediaController.isShowing()) return;
        mediaController.show(0);
    }

    public final void toggleController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            showController();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Re-sends the surface each time it is created again, for example after the app returns
        // from the background.
        if (player != null)
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocking, so the codec lets go of the surface before it is destroyed.
        if (player != null)
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
    }

    /**
     * Adds seeking by D-pad and media keys: forward jumps 15 s and back jumps 5 s, and each jump
     * shows the controller again. Example: at 60,000 ms, right goes to 75,000 and left goes to
     * 55,000.
     */
    public static final class SeekMediaController extends MediaController {

        /**
         * Must be set through setMediaPlayer before any key reaches dispatchKeyEvent, which
         * dereferences it.
         */
        public MediaPlayerControl playerControl;
        public SeekMediaController(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (playerControl.canSeekForward() &&
                    (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                // Both the press and the release are consumed, but only the press seeks, so one
                // keystroke moves the position once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() + 15000);
                    show();
                }
                return true;
            } else if (playerControl.canSeekBackward() &&
                    (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playerControl.seekTo(playerControl.getCurrentPosition() - 5000);
                    show();
                }
                return true;
            }
            // Keys it does not handle, and seeks the player reports it cannot do, get the stock
            // MediaController handling.
            return super.dispatchKeyEvent(event);
        }

        @Override
        public void setMediaPlayer(MediaPlayerControl controlImpl) {
            super.setMediaPlayer(controlImpl);
            playerControl = controlImpl;
        }
    }
}
