package com.google.android.exoplayer.util;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Stand-in for ExoPlayer r1's MediaController bridge (see ExoPlayer).
 */
public class PlayerControl implements MediaController.MediaPlayerControl {

    private final ExoPlayer player;

    public PlayerControl(ExoPlayer player) {
        this.player = player;
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * An unknown length gives -1 here; ExoPlayer's bridge gives 0.
     */
    public int getDuration() {
        return (int) player.getDuration();
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public void seekTo(int timeMillis) {
        player.seekTo(timeMillis);
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    /**
     * Fixed at 0; ExoPlayer's bridge reports the buffered percentage.
     */
    public int getBufferPercentage() {
        return 0;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    public int getAudioSessionId() {
        return 0;
    }
}
