package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer r1's buffer allocator (see ExoPlayer): allocates nothing.
 */
public class DefaultAllocator {

    /**
     * Ignores the size; ExoPlayer's allocator hands out blocks of it.
     */
    public DefaultAllocator(int individualAllocationSize) {
    }
}
