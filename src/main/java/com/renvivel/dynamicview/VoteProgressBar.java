/*
 * Animated percentage bar made of three child views found by id: a fill, an indicator and a text
 * label. animateProgress runs a 200 ms integer animation from 0 to the target. Each frame calls
 * layoutProgress, which looks up and caches the child views on first use, then resizes the fill
 * and moves the indicator and label. Progress always restarts from 0, even when a value was shown
 * before.
 */
package com.renvivel.dynamicview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.mgutil.DimenUtils;
import com.teltenix.R;

public class VoteProgressBar extends RelativeLayout {
    public View progressColor;
    public View progressIndicator;
    public TextView progressText;

    public VoteProgressBar(Context context) {
        super(context);
    }

    public VoteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * The bar must already be laid out, because the fill width comes from getWidth. Values above
     * 100 make the fill wider than the bar. For example, 150 on a 300 px bar gives 450 px.
     */
    public void animateProgress(int toPercent){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, toPercent)
                .setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutProgress((int) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    // Sizes the filled bar and moves the indicator and label to the given percentage
    private void layoutProgress(int progress) {
        if(progressColor==null){
            progressColor = findViewById(R.id.progresscolor);
        }
        if(progressIndicator==null){
            progressIndicator = findViewById(R.id.progressindicator);
        }
        if(progressText == null){
            progressText = (TextView) findViewById(R.id.progressText);
        }
        // The fill covers that percentage of this bar's width: 40% of 300 px gives 120 px. The
        // indicator is centred on the fill's end. The label sits 5 dp to its right.
        progressColor.getLayoutParams().width = (int) (getWidth() * (progress / 100.0));
        // For example, with a 120 px fill and a 20 px wide indicator, the indicator's left margin
        // is 110 and the label's is 110 plus 5 dp.
        int progressIndicatorPos = progressColor.getLayoutParams().width - progressIndicator.getWidth() / 2;
        progressText.setText(String.valueOf(progress) + "%");
        ((LayoutParams) progressIndicator.getLayoutParams()).leftMargin = progressIndicatorPos;
        ((LayoutParams)progressText.getLayoutParams()).leftMargin = progressIndicatorPos+ DimenUtils.dpToPx(getContext(),5);

    }
}
