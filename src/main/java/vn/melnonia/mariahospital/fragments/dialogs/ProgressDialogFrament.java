/*
 * Shows a title-less dialog holding one image that plays the progress animation from resources,
 * stepped by a custom interpolator. It extends the framework android.app.DialogFragment, not the
 * androidx one, so it has to be shown through the framework FragmentManager.
 */
package vn.melnonia.mariahospital.fragments.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vn.melnonia.mariahospital.R;

public class ProgressDialogFrament extends DialogFragment {
    @BindView(R.id.dialog_progress_image)
    public ImageView img;

    public ProgressDialogFrament() {
    }

    public static ProgressDialogFrament newInstance() {
        return new ProgressDialogFrament();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_progress, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ButterKnife.bind(this, v);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_anim);
        anim.setDuration(1000);
        //step the animation in 12 discrete frames
        anim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Each input between 0 and 1 is rounded down to a multiple of 1/12, so each pose
                // holds for about 83 ms of the 1000 ms run; for example 0.49 gives floor(5.88) =
                // 5, so 5/12 ≈ 0.417.
                return (float) Math.floor(input*12)/12;
            }
        });

        img.setAnimation(anim);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        super.onDismiss(d);
    }


}
