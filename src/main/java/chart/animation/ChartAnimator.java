/*
 * Drives two chart phase values, phaseX and phaseY, from 0 to 1 with Android ObjectAnimators, so a
 * chart can draw partly while an animation runs. Each animate call builds new animators whose
 * interpolator is an Easings function. The update listener passed to the constructor is attached
 * to only one animator and triggers redraws. The animators change the fields through setPhaseX and
 * setPhaseY, which they find by property name.
 */
package chart.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class ChartAnimator {

    private ValueAnimator.AnimatorUpdateListener updateListener = null;
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        updateListener = listener;
    }

    private ObjectAnimator createPhaseXAnimator(int xAnimatorDuration, Easings.EasingFunction xEasing)
    {
        // ObjectAnimator finds the setter for "phaseX" (setPhaseX) by reflection, so renaming that
        // setter stops this animation from changing phaseX.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        xAnimator.setInterpolator(xEasing);
        xAnimator.setDuration(xAnimatorDuration);
        return xAnimator;
    }

    private ObjectAnimator createPhaseYAnimator(int yAnimatorDuration, Easings.EasingFunction yEasing)
    {
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
        yAnimator.setInterpolator(yEasing);
        yAnimator.setDuration(yAnimatorDuration);
        return yAnimator;
    }

    public void animate(int xAnimatorDuration, int yAnimatorDuration)
    {
        Easings.EasingFunction defaultEasing = Easings.linear;
        animateWithInterpolators(xAnimatorDuration, yAnimatorDuration, defaultEasing, defaultEasing);
    }

    public void animateWithInterpolators(int xAnimatorDuration, int yAnimatorDuration, Easings.EasingFunction xEasing, Easings.EasingFunction yEasing)
    {
        ObjectAnimator xAnimator = createPhaseXAnimator(xAnimatorDuration, xEasing);
        ObjectAnimator yAnimator = createPhaseYAnimator(yAnimatorDuration, yEasing);

        // The listener goes on the longer-running animator, so redraw callbacks continue until
        // both phases finish. When the durations are equal, yAnimator gets it.
        if ( xAnimatorDuration > yAnimatorDuration) {
            xAnimator.addUpdateListener(updateListener);
        } else {
            yAnimator.addUpdateListener(updateListener);
        }

        xAnimator.start();
        yAnimator.start();
    }

    public void animateY(int yAnimatorDuration)
    {
        Easings.EasingFunction defaultEasing = Easings.linear;

        animateYWith(yAnimatorDuration, defaultEasing);
    }

    public void animateYWith(int yAnimatorDuration, Easings.EasingFunction yEasing)
    {
        // phaseX is not touched here and keeps its last value.
        ObjectAnimator yAnimator = createPhaseYAnimator(yAnimatorDuration, yEasing);
        yAnimator.addUpdateListener(updateListener);

        yAnimator.start();
    }

    public float getPhaseY()
    {
        return phaseY;
    }

    public void setPhaseY(float phase)
    {
        phaseY = phase;
    }

    public void setPhaseX(float phase)
    {
        phaseX = phase;
    }

    public float getPhaseX()
    {
        return phaseX;
    }
}
