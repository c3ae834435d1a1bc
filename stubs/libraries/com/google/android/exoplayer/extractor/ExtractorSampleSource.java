package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for ExoPlayer r1's sample source (see ExoPlayer): it reads the media through the data
 * source to the end and takes its length from the WAV header; it extracts no samples.
 */
public class ExtractorSampleSource {

    private final Uri uri;
    private final DefaultUriDataSource dataSource;

    /**
     * The allocator and buffer size are ignored; ExoPlayer's source buffers extracted samples in
     * allocator memory up to that size.
     */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator,
                                 int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** The length in ms: the data chunk's size (header byte 40) over the byte rate (byte 28). */
    public long readDurationMs() throws IOException {
        try (InputStream in = dataSource.open(uri)) {
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            in.transferTo(OutputStream.nullOutputStream());
            return header.getInt(40) * 1000L / header.getInt(28);
        }
    }
}
