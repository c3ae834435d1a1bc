package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Stand-in for ExoPlayer r1's audio renderer (see ExoPlayer): renders nothing; the player asks its
 * sample source for the media's length.
 */
public class MediaCodecAudioTrackRenderer {

    final ExtractorSampleSource source;

    /**
     * Ignores the selector; ExoPlayer's renderer uses it to choose the decoder.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }
}
