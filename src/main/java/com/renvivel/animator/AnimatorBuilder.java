/*
 * Builds and runs property animations on one View, with the animation chosen by an
 * AnimatorPattern. Callers set the view, pattern, distance, duration and listener through chained
 * setters, then call prepare. prepare cancels any running set and stores a fresh AnimatorSet in
 * currentSet, and start then runs it. Every factory reads the shared fields at build time, so
 * setter changes made after prepare only take effect at the next prepare. All factories use an
 * accelerate-decelerate interpolator.
 */
package com.renvivel.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatorBuilder implements Animatable2 {
    /**
     * Milliseconds used whenever duration is still -1.
     */
    public static final int DEFAULT_DURATION = 200;
    public AnimatorSet currentSet;
    public View view;
    public AnimatorPattern pattern = AnimatorPattern.TRANSLATIONX;
    /**
     * TranslationX offset in pixels for the slide patterns; with 255 the view enters from 255 px
     * right of its rest position.
     */
    public int distance = 255;
    /**
     * -1 means unset, so each factory falls back to DEFAULT_DURATION; for example,
     * setDuration(500) gives 500 ms animators instead of 200 ms.
     */
    public int duration = -1;
    /**
     * Added to each set as it is built, so it must be set before prepare.
     */
    public Animator.AnimatorListener listener;
    public int index;

    /**
     * Fades in while stretching horizontally from 0 to full width. pivotX 0 makes the view grow
     * from its left edge, while pivotY is left as it was.
     */
    private AnimatorSet createScaleAnimator() {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        view.setPivotX(0f);
        if (listener != null) {
            set.addListener(listener);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // play().with() starts both animators together.
        set.play(scaleXAnimator).with(alphaAnimator);

        return set;
    }

    /**
     * Scales both axes and alpha from 0 to 1 around the view's current pivot. That is the centre
     * unless an earlier pattern moved it, because pivot changes stay on the view.
     */
    private AnimatorSet createScaleMiddleAnimator() {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        if (listener != null) {
            set.addListener(listener);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);

        return set;
    }

    private AnimatorSet createScaleRightBottomAnimator() {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{0f, 1f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);
        // The pivot at the bottom-right corner makes the view grow from there.
        view.setPivotX(view.getWidth());
        // Width and height are read now, so before layout both are 0 and the view grows from the
        // top-left corner instead.
        view.setPivotY(view.getHeight());
        if (listener != null) {
            set.addListener(listener);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);

        return set;
    }

    /**
     * Reverse of the bottom-right entry: alpha and both scales go from 1 to 0. It sets no pivot,
     * so the view shrinks toward whatever pivot it already holds, such as the corner left by
     * SCALERIGHTBOTTOM.
     */
    private AnimatorSet createScaleRightBottomOutAnimator() {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{1f, 0f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
                new float[]{1f, 0f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{1f, 0f}).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        if (listener != null) {
            set.addListener(listener);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);

        return set;
    }

    /**
     * Slides in from distance back to 0 along X; with the default 255 the view starts 255 px to
     * the right and ends at rest.
     */
    private AnimatorSet createTranslationInAnimator() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(
                view, "TranslationX", distance, 0).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        if (listener != null) {
            set.addListener(listener);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animator1);
        return set;
    }

    /**
     * Mirror of the slide-in: moves from rest to distance pixels and leaves the view offset when
     * it ends.
     */
    private AnimatorSet createTranslationOutAnimator() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(
                view, "TranslationX", 0, distance).setDuration(
                duration == -1 ? DEFAULT_DURATION : duration);

        if (listener != null) {
            set.addListener(listener);
        }
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animator1);
        return set;
    }

    /**
     * 配置动画样式
     */
    public AnimatorBuilder applyPattern() {
        // 如果上次还没结束,那么停止
        if (currentSet != null && currentSet.isStarted()) {
            // Cancelling before reassigning stops the old set from still driving the view once
            // currentSet points to the new one.
            currentSet.cancel();
        }

        // Each case replaces currentSet with a new set, and all six enum values have a case; a
        // null pattern throws NullPointerException at this switch.
        switch (pattern) {
            case TRANSLATIONX:
                currentSet = createTranslationInAnimator();
                break;
            case TRANSLATIONXOUT:
                currentSet = createTranslationOutAnimator();
                break;
            case SCALE:
                currentSet = createScaleAnimator();
                break;
            case SCALEMIDDLE:
                currentSet = createScaleMiddleAnimator();
                break;
            case SCALERIGHTBOTTOM:
                currentSet = createScaleRightBottomAnimator();
                break;
            case SCALERIGHTBOTTOMINVER:
                currentSet = createScaleRightBottomOutAnimator();
                break;
            default:
                break;
        }
        return this;
    }

    @Override
    public AnimatorBuilder configurePattern(AnimatorPattern pattern) {
        // Only stores the pattern; prepare must still follow to build the matching set.
        return setPattern(pattern);
    }

    @Override
    public void clearListener() {
        // Only later builds lose the listener; a set already in currentSet keeps it.
        this.listener = null;
    }

    public int getDistance() {
        return distance;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public AnimatorBuilder prepare() {
        // Must run before start, otherwise currentSet is null and start does nothing.
        return applyPattern();
    }

    @Override
    public void start() {
        // Starts the last prepared set as built; setter changes made since prepare are not picked
        // up.
        if (currentSet != null) {
            currentSet.start();
        }
    }

    public AnimatorBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public AnimatorBuilder setDistance(int distance) {
        this.distance = distance;
        return this;
    }

    public AnimatorBuilder setPattern(AnimatorPattern pattern) {
        this.pattern = pattern;
        return this;
    }

    @Override
    public AnimatorBuilder setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * 动画时间
     */
    public AnimatorBuilder setDuration(int duration) {
        // -1 restores the default. Any other negative value makes the animators' setDuration throw
        // IllegalArgumentException during prepare.
        this.duration = duration;
        return this;
    }

    public AnimatorBuilder setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }
}
