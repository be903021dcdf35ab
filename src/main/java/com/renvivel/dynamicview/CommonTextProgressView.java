/*
 * Draws a countdown badge: a rounded rectangle at the top right holding the skip label followed by
 * the countdown number. Nothing is drawn until setCountdown stores a value of 0 or more, because
 * countdown starts at -1. The badge width is fixed on the first draw by measuring the label plus "
 * 100" and horizontal padding. That keeps the badge the same width as the number changes, and each
 * string is centered inside it. Attributes are ignored, so colors and text size are always the
 * built-in ones.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.R;

public class CommonTextProgressView extends View
{

    public Paint fillPaint;
    public Paint textPaint;
    public int fillColor;
    /**
     * Used as the text color.
     */
    public int backgroundColor;
    public float textSize = 0;
    public float rectHeight;
    public float textWidth;

    public RectF rect;

    public int progress;
    public int countdown;
    public int paddingH;
    public int paddingV;

    public CommonTextProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readStyle(context, attrs);
        initPaints();
    }

    public CommonTextProgressView(Context context)
    {
        super(context);
        readStyle(context, null);
        initPaints();
    }

    private void readStyle(Context context, AttributeSet attrs) {
        backgroundColor = StringUtils.parseColorSafe("ffffffff");
        fillColor = StringUtils.parseColorSafe("99000000");
        textSize =  DimenUtils.dpToPx(getContext(), 12);
    }

    private void initPaints()
    {
        //绘制背景
        fillPaint  = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        //文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(backgroundColor);
        textPaint.setTextSize(textSize);
        textPaint.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));
        rect = new RectF();

        Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();
        paddingH = DimenUtils.dpToPx(getContext(), 4);
        paddingV = DimenUtils.dpToPx(getContext(), 3);
        // Badge height is the text height plus the vertical padding on both sides. For example,
        // text height 16 with padding 3 gives 22.
        rectHeight = (int) (Math.ceil(textFontMetrics.descent - textFontMetrics.ascent)) + paddingV*2;
        // -1 hides the badge until setCountdown is called.
        countdown = -1;
    }

    //设置百分比
    public void setProgress(int progress){
        this.progress = progress;
        postInvalidate();
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Computed once, when the field is still unset, and reused for every later draw.
        if (textWidth <= 0) {
            String progressStr = getContext().getResources().getString(R.string.mgmi_boot_ad_skip) + " 100";
            textWidth = textPaint.measureText(progressStr, 0, progressStr.length()) + paddingH*2;
        }
        if (countdown >= 0) {
            String progressStr = getContext().getResources().getString(R.string.mgmi_boot_ad_skip) +" "+ countdown;
            // This local width is the width of the current string, while this.textWidth is the
            // fixed badge width.
            float textWidth = textPaint.measureText(progressStr, 0, progressStr.length());

            // The badge spans from the view width minus the badge width to the right edge,
            // starting at the top.
            rect.left = getWidth() - this.textWidth;
            rect.top = 0;
            rect.right = getWidth();
            rect.bottom = rect.top + rectHeight;

            //绘制背景
            canvas.drawRoundRect(rect, 30, 30, fillPaint);

            //绘制文字
            canvas.drawText(progressStr, getWidth() - this.textWidth + (this.textWidth - textWidth)/2, rect.top + rectHeight/2 + paddingV, textPaint);

        }
    }
}
