/*
 * Custom View that draws a rounded background bar, a rounded fill across the progress fraction of
 * its width, and an optional centred label. setProgress stores a clamped fraction and the text and
 * schedules a redraw, and onDraw reads both. The three paints are created once by each constructor
 * through initPaints. One RectF is reused for both bars.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.StringUtils;

/**
 * Rounded progress button: the part of its width given by the progress (0 to 1) is filled, and a
 * label is drawn centred over it. At 1.0 it is a plain filled button.
 */
public class CommonDownloadProgress extends View {

    public Paint backgroundPaint;
    public Paint fillPaint;
    public Paint textPaint;
    /**
     * Reused on every draw, first as the full bar and then narrowed to the fill.
     */
    public RectF rect = new RectF();
    /**
     * Fraction from 0 to 1, kept in range only when it is set through setProgress.
     */
    public float progress;
    public String text;

    public CommonDownloadProgress(Context context) {
        super(context);
        initPaints();
    }

    public CommonDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(StringUtils.parseColorSafe("66000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(StringUtils.parseColorSafe("ffff5f00"));
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(StringUtils.parseColorSafe("ffffffff"));
        // The label size is 12dp converted to pixels for the device density.
        textPaint.setTextSize(DimenUtils.dpToPx(getContext(), 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * progress is clamped to 0..1. postInvalidate lets a download thread call this.
     */
    public void setProgress(float progress, String text) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        this.text = text;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round; a height of 40 px gives
        // a radius of 20 px.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // The same rectangle is cut down to the filled part; at progress 0.5 on a 200 px view it
        // spans 0 to 100.
        rect.right = getWidth() * progress;
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (text != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative and descent positive, so subtracting their mean from the vertical
            // centre centres the glyphs. Ascent -14 and descent 4 give a baseline 5 px below the
            // centre.
            float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }
}
