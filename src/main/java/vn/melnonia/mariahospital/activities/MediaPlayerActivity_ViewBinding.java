/*
 * Assigns MediaPlayerActivity's root, surfaceView and videoFrame fields by id from the given view.
 * Each lookup is required, so binding fails on a missing view, or for the two typed lookups on a
 * view of the wrong class. unbind leaves the fields as they are.
 */
package vn.melnonia.mariahospital.activities;

import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer.AspectRatioFrameLayout;

import vn.melnonia.mariahospital.R;

public class MediaPlayerActivity_ViewBinding implements Unbinder {
    public MediaPlayerActivity_ViewBinding(MediaPlayerActivity mediaPlayerActivity, View view) {
        mediaPlayerActivity.root = Utils.findRequiredView(view, R.id.root, "field 'root'");
        mediaPlayerActivity.surfaceView = Utils.findRequiredViewAsType(view, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
        mediaPlayerActivity.videoFrame = Utils.findRequiredViewAsType(view, R.id.video_frame, "field 'videoFrame'", AspectRatioFrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
