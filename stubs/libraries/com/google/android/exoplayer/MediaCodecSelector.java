package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's codec selector (see ExoPlayer).
 */
public class MediaCodecSelector {

    /**
     * Chooses nothing, unlike ExoPlayer's default, which queries the device's decoders.
     */
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
