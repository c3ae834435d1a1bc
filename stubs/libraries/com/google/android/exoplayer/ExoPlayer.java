package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1 (not served by any registry), with the members MediaPlayerActivity
 * calls. It decodes nothing: prepare has the audio renderer's sample source read the media's
 * length, and then the position runs with the clock while playing; at the end the listeners get
 * STATE_ENDED, and a media that can't be read gives onPlayerError.
 */
public interface ExoPlayer {

    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    void prepare(Object... renderers);

    void sendMessage(Object renderer, int messageType, Object message);

    void blockingSendMessage(Object renderer, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void addListener(Listener listener);

    void release();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long positionMs);

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer() {
                boolean playWhenReady;
                /** The position when the clock last started (startedAt, -1 while stopped). */
                long position, startedAt = -1, duration = UNKNOWN_TIME;
                final Handler handler = new Handler(Looper.getMainLooper());
                final List<Listener> listeners = new CopyOnWriteArrayList<>();
                // Listeners only ever get STATE_ENDED from this stub; ExoPlayer also reports the
                // preparing, buffering and ready states and calls onPlayWhenReadyCommitted.
                final Runnable end = () -> {
                    position = duration;
                    startedAt = -1;
                    for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, STATE_ENDED);
                };

                public void prepare(Object... renderers) {
                    for (Object renderer : renderers) {
                        // Only audio renderers are used, and only for the length; ExoPlayer
                        // prepares every renderer it is given.
                        if (!(renderer instanceof MediaCodecAudioTrackRenderer)) continue;
                        MediaCodecAudioTrackRenderer audio = (MediaCodecAudioTrackRenderer) renderer;
                        new Thread(() -> {
                            try {
                                long length = audio.source.readDurationMs();
                                handler.post(() -> {
                                    duration = length;
                                    position = Math.min(position, length);
                                    restart();
                                });
                            } catch (IOException e) {
                                handler.post(() -> {
                                    for (Listener listener : listeners) listener.onPlayerError(new ExoPlaybackException());
                                });
                            }
                        }).start();
                    }
                }

                /** Runs the clock from position while playing a media of known length. */
                void restart() {
                    handler.removeCallbacks(end);
                    startedAt = playWhenReady && duration != UNKNOWN_TIME ? SystemClock.uptimeMillis() : -1;
                    if (startedAt >= 0) handler.postDelayed(end, duration - position);
                }

                // Messages, the video surface among them, are dropped here; ExoPlayer delivers
                // them to the renderer, and blockingSendMessage waits until the renderer has
                // handled it.
                public void sendMessage(Object renderer, int messageType, Object message) {
                }

                public void blockingSendMessage(Object renderer, int messageType, Object message) {
                }

                public void setPlayWhenReady(boolean play) {
                    position = getCurrentPosition();
                    playWhenReady = play;
                    restart();
                }

                public boolean getPlayWhenReady() {
                    return playWhenReady;
                }

                public void addListener(Listener listener) {
                    listeners.add(listener);
                }

                public void release() {
                    listeners.clear();
                    playWhenReady = false;
                    restart();
                }

                public long getDuration() {
                    return duration;
                }

                public long getCurrentPosition() {
                    return startedAt < 0 ? position : Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
                }

                public void seekTo(long positionMs) {
                    position = Math.max(0, duration == UNKNOWN_TIME ? positionMs : Math.min(positionMs, duration));
                    restart();
                }
            };
        }
    }
}
