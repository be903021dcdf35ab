/*
 * A circular progress indicator. It draws a filled circle with a full background ring around it.
 * When progress is positive, it also draws an arc from twelve o'clock, clockwise, over the
 * fraction progress / maxProgress, with a fixed label string centered on it. Sizes and colors come
 * from XML attributes when there are any, and from built-in defaults otherwise. All paints are
 * built once in the constructor, so these values are fixed after construction. setProgress stores
 * the value and requests a redraw through postInvalidate, which may be called off the UI thread.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.R;

public class CircleProgressView extends View
{

    public Paint circlePaint;
    public Paint progressPaint;
    public Paint ringPaint;
    public Paint textPaint;

    /**
     * The center is recomputed from the current size on every draw.
     */
    public int centerX, centerY;
    public int circleColor;
    public int ringColor;
    public int ringBgColor;
    public int textColor;

    /**
     * ringRadius is radius + strokeWidth / 2, so the ring's inner edge meets the circle's edge.
     * With radius 80 and stroke 10, ringRadius is 85, and the ring covers 80 to 90.
     */
    public float radius;
    public float ringRadius;
    public float strokeWidth;
    public float textWidth;
    public float textHeight;

    public int progress;
    /**
     * The sweep is progress / maxProgress * 360 degrees, so progress 25 gives 90 degrees.
     */
    public int maxProgress = 100;

    public CircleProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readStyle(context, attrs);
        initPaints();
    }

    public CircleProgressView(Context context)
    {
        super(context);
        readStyle(context, null);
        initPaints();
    }

    private void readStyle(Context context,  AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a  = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.CircleProgressViewStyle, 0, 0
            );
            // A missing attribute gives 80 px and 10 px, and opaque white for every color.
            radius = a.getDimension(R.styleable.CircleProgressViewStyle_radius, 80);
            strokeWidth = a.getDimension(R.styleable.CircleProgressViewStyle_strokeWidth, 10);
            circleColor = a.getColor(R.styleable.CircleProgressViewStyle_circleColor, 0xFFFFFFFF);
            ringColor = a.getColor(R.styleable.CircleProgressViewStyle_ringColor, 0xFFFFFFFF);
            textColor = a.getColor(R.styleable.CircleProgressViewStyle_textColor, 0xFFFFFFFF);
            ringBgColor = a.getColor(R.styleable.CircleProgressViewStyle_ringBgColor, 0xFFFFFFFF);
            a.recycle();
            ringRadius = radius + strokeWidth/2;
        } else {
            // Without attributes, the sizes are converted from dp and the colors are parsed from
            // hex strings.
            radius = DimenUtils.dpToPx(getContext(), 18);
            strokeWidth = DimenUtils.dpToPx(getContext(), 4);
            circleColor = StringUtils.parseColorSafe("000000");
            ringColor = StringUtils.parseColorSafe("FF5F00");
            textColor = StringUtils.parseColorSafe("ffffff");
            ringBgColor = StringUtils.parseColorSafe("5eBCBCBC");
            ringRadius = radius + strokeWidth/2;
        }
    }

    private void initPaints()
    {
        //绘制圆
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        //绘制基础圆环
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringBgColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        //绘制progress
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(ringColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        //文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // Text size is three fifths of the circle radius, so radius 80 gives 48 px.
        textPaint.setTextSize(radius * 3 / 5);
        textPaint.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));
        Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();
        // The text height is ascent to descent, rounded up.
        textHeight = (int) (Math.ceil(textFontMetrics.descent - textFontMetrics.ascent));
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        centerX = getWidth()/2;
        centerY = getHeight()/2;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        //绘制百分比底部的环
        RectF oval2 = new RectF();
        oval2.left = (centerX - ringRadius);
        oval2.top = (centerY - ringRadius);
        // Right and bottom are left and top plus the diameter, giving a square of side 2 *
        // ringRadius centered on the view.
        oval2.right = (centerX - ringRadius) + ringRadius * 2;
        oval2.bottom = (centerY - ringRadius) + ringRadius * 2;
        // The background ring is always drawn in full, whatever the progress.
        canvas.drawArc(oval2, 0, 360, false, ringPaint);

        if (progress > 0) {

            //绘制百分比环
            RectF oval = new RectF();
            oval.left = (centerX - ringRadius);
            oval.top = (centerY - ringRadius);
            oval.right = (centerX - ringRadius) + ringRadius * 2;
            oval.bottom = (centerY - ringRadius) + ringRadius * 2;

            // -90 degrees is twelve o'clock. Positive sweeps run clockwise, so a progress of 50
            // out of 100 ends at six o'clock.
            canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, progressPaint);

            String progressStr = getContext().getResources().getString(R.string.mgmi_boot_ad_skip);
            textWidth = textPaint.measureText(progressStr, 0, progressStr.length());

            //绘制文字
            canvas.drawText(progressStr, centerX - textWidth/2, centerY + textHeight/4, textPaint);
        }
    }

    //设置百分比
    public void setProgress(int progress){
        // The value is not clamped, and the label is drawn only while it is above 0.
        this.progress = progress;
        postInvalidate();
    }
}
