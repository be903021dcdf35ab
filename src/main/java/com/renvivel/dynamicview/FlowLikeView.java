/*
 * Plays a floating like-icon effect. Each addLikeIcon call adds a randomly scaled copy of one
 * drawable at the bottom centre and fades and scales it in over 150 ms. It then moves along a
 * random cubic Bezier path to the top edge over 3000 ms while fading out, and is removed when
 * done. onMeasure stores the height of the children it finds as a bottom margin, so icons start
 * above them. onSizeChanged stores the area size that the path points are computed from.
 */
package com.renvivel.dynamicview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltenix.R;

import java.util.Random;

public class FlowLikeView extends RelativeLayout {

    public Drawable drawable;
    public int iconWidth;
    public int iconHeight;
    public int areaWidth;
    public int areaHeight;
    /**
     * Sum of child heights from onMeasure; it is both the template's bottom margin and the
     * start-point offset in createPathAnimator.
     */
    public int totalChildHeight;
    public RelativeLayout.LayoutParams layoutParams;
    public Random random;

    public FlowLikeView(Context context) {
        this(context, null);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One drawable is shared by every icon added; one LayoutParams instance (bottom-centred) is the
     * template that each icon's own LayoutParams copies.
     */
    public void init() {
        drawable = loadDrawable(R.drawable.like_nor);
        iconWidth = drawable.getIntrinsicWidth();
        iconHeight = drawable.getIntrinsicHeight();
        layoutParams = new LayoutParams(iconWidth, iconHeight);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        random = new Random();
    }

    public void addLikeIcon() {

        ImageView likeView = new ImageView(getContext());
        likeView.setImageDrawable(drawable);
        // The scale is 5 to 9 tenths of the intrinsic size; for example, a 40x40 drawable with 7
        // gives 28x28. iconWidth and iconHeight keep the latest icon's size for
        // createPathAnimator.
        int animScalePercentage = 5 + random.nextInt(5);
        layoutParams.width = iconWidth = (int) (drawable.getIntrinsicWidth() * animScalePercentage / 10f);
        layoutParams.height = iconHeight = (int) (drawable.getIntrinsicHeight() * animScalePercentage / 10f);
        // Each icon gets its own params, so later size changes to the shared template do not
        // resize icons already added.
        RelativeLayout.LayoutParams iconParams = new LayoutParams(layoutParams.width, layoutParams.height);
        iconParams.addRule(CENTER_HORIZONTAL);
        iconParams.addRule(ALIGN_PARENT_BOTTOM);
        iconParams.bottomMargin = layoutParams.bottomMargin;
        likeView.setLayoutParams(iconParams);
        addView(likeView);
        animateLike(likeView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sums the heights only while the total is not positive; for example, two 60 px children
        // give a 120 px margin for every later icon.
        if (totalChildHeight <= 0) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                totalChildHeight += view.getMeasuredHeight();
            }
            layoutParams.bottomMargin = totalChildHeight;
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        areaWidth = getWidth();
        areaHeight = getHeight();
    }

    private Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    private void animateLike(View likeView) {
        AnimatorSet fadeAndScaleSet = createFadeAnimator(likeView);
        ValueAnimator pathAnimator = createPathAnimator(likeView);
        AnimatorSet totalAnimatorSet = new AnimatorSet();
        totalAnimatorSet.setTarget(likeView);
        // Plays the fade and scale first and then the path, and RemoveViewListener drops the icon
        // once both have finished.
        totalAnimatorSet.playSequentially(fadeAndScaleSet, pathAnimator);
        totalAnimatorSet.addListener(new RemoveViewListener(likeView));
        totalAnimatorSet.start();
    }

    private AnimatorSet createFadeAnimator(View likeView) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(likeView, "alpha", 0.2f, 1f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(likeView, "scaleX", 0.5f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(likeView, "scaleY", 0.5f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        animSet.setDuration(150);
        animSet.setTarget(likeView);
        return animSet;
    }

    private ValueAnimator createPathAnimator(View likeView) {

        // Start is the icon's top-left at the bottom centre above the counted children. For
        // example, with a 400x800 area, a 28 px icon and totalChildHeight 120, it is (186, 652).
        // End is at y 0, within 99 px either side of the centre.
        PointF start = new PointF((areaWidth - iconWidth) / 2, areaHeight - totalChildHeight - iconHeight);
        PointF end = new PointF(areaWidth / 2 + (random.nextBoolean() ? 1 : -1) * random.nextInt(100), 0);

        ValueAnimator pathAnimator = ValueAnimator.ofObject(new BezierEvaluator(randomPoint(1), randomPoint(2)),
                start, end);

        pathAnimator.setDuration(3000);
        pathAnimator.addUpdateListener(new PositionUpdateListener(likeView));
        pathAnimator.setTarget(likeView);
        return pathAnimator;
    }

    private PointF randomPoint(int ratio) {
        PointF pointF = new PointF();
        // x lies up to 99 px left of centre. y is drawn below areaHeight/ratio, so ratio 1 allows
        // any height and ratio 2 only the upper half.
        pointF.x = areaWidth / 2 - random.nextInt(100);
        pointF.y = random.nextInt(areaHeight / ratio);
        return pointF;
    }

    // Cubic Bezier curve between the start and end values through two control points
    private class BezierEvaluator implements TypeEvaluator {

        public PointF controlPoint1;

        public PointF controlPoint2;

        public BezierEvaluator(PointF p1, PointF p2) {
            this.controlPoint1 = p1;
            this.controlPoint2 = p2;
        }

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolate(t, (PointF) startValue, (PointF) endValue);
        }

        public PointF interpolate(float t, PointF start, PointF end) {
            float oneMinusT = 1 - t;
            PointF point = new PointF();

            // Cubic Bernstein weights give the start at t=0 and the end at t=1; at t=0.5 they are
            // 0.125, 0.375, 0.375 and 0.125.
            point.x = oneMinusT * oneMinusT * oneMinusT * (start.x) + 3 * oneMinusT * oneMinusT * t * (controlPoint1.x) + 3 * oneMinusT * t * t * (controlPoint2.x) + t * t * t * (end.x);
            point.y = oneMinusT * oneMinusT * oneMinusT * (start.y) + 3 * oneMinusT * oneMinusT * t * (controlPoint1.y) + 3 * oneMinusT * t * t * (controlPoint2.y) + t * t * t * (end.y);
            return point;
        }
    }

    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        public View likeView;

        public PositionUpdateListener(View like) {
            this.likeView = like;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF position = (PointF) animation.getAnimatedValue();
            ViewCompat.setX(likeView, position.x);
            ViewCompat.setY(likeView, position.y);
            // Alpha falls linearly from 1 to 0 with the path fraction and replaces the 1.0 left by
            // the fade-in.
            ViewCompat.setAlpha(likeView, 1 - animation.getAnimatedFraction());
        }
    }

    private class RemoveViewListener extends AnimatorListenerAdapter {

        public View targetView;

        public RemoveViewListener(View target) {
            this.targetView = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing each finished icon keeps the children from piling up, since every
            // addLikeIcon call adds one.
            removeView(targetView);
        }

    }
}
