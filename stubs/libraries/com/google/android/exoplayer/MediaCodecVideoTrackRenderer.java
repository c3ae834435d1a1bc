package com.google.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Stand-in for ExoPlayer r1's video renderer (see ExoPlayer): renders nothing.
 */
public class MediaCodecVideoTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    /**
     * Ignores every argument; ExoPlayer's renderer renders the source's video.
     */
    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source,
                                        MediaCodecSelector selector, int scalingMode) {
    }
}
