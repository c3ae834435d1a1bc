/*
 * Animates a view's layout height between two values by writing a new height into the view's
 * layout params on each animation frame.
 */
package app.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    public final int startHeight;
    public final int heightDelta;
    public View view;

    public HeightAnimation(int startHeight, int endHeight, View view) {
        this.startHeight = startHeight;
        this.heightDelta = endHeight - startHeight;
        this.view = view;
    }

    @Override
    public boolean willChangeBounds(){
        return true;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // With start 100 and end 300, an interpolated time of 0.25 gives 100 + 200 * 0.25 = 150,
        // and the cast truncates toward zero.
        layoutParams.height = (int) (startHeight + heightDelta * interpolatedTime);
        view.setLayoutParams(layoutParams);
    }
}
