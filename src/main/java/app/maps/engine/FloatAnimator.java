/*
 * The caller sets the range, starts the clock, then polls getValue with the current animation time
 * until isFinished returns true; the animator has no thread or callback of its own. start reads
 * AnimationUtils.currentAnimationTimeMillis, so the times passed in should come from that same
 * clock.
 */
package app.maps.engine;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Interpolates a float from one value to another over a fixed duration, on the animation clock.
 */
public class FloatAnimator {
    public final Interpolator interpolator;
    public final long duration;
    public float from;
    public float to;
    public long startTime;
    /**
     * Starts stopped, so isFinished is true before the first start.
     */
    public boolean stopped = true;
    /**
     * Only stored and reported here; restarting is left to the caller.
     */
    public boolean repeat;

    public FloatAnimator(Interpolator interpolator, long duration) {
        this.interpolator = interpolator;
        this.duration = duration;
    }

    public void setRange(float from, float to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Restarts the clock now; active false leaves the animator stopped.
     */
    public void start(boolean active) {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        stopped = !active;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isRepeating() {
        return repeat;
    }

    public boolean isFinished(long time) {
        // A stopped animator counts as finished whatever the time.
        return stopped || time - startTime >= duration;
    }

    public float getValue(long time) {
        // The fraction is clamped to 0..1, so times before the start give from and times past the
        // end give to. With duration 200, 50 ms in, a linear interpolator and a range of 0 to 10,
        // the value is 2.5.
        float t = Math.max(0f, Math.min(1f, (time - startTime) / (float) duration));
        return from + (to - from) * interpolator.getInterpolation(t);
    }

    public float getFinalValue() {
        // The end of the range, which getValue reaches when the interpolator maps 1 to 1.
        return to;
    }
}
