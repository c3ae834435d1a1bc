/*
 * Keeps no aspect ratio, unlike ExoPlayer's, which sizes itself to one.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer r1's video frame (see ExoPlayer): a plain FrameLayout.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
