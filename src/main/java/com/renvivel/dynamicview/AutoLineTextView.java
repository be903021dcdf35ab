/*
 * A TextView that, on its first draw, sets its line count to as many lines as fit in its measured
 * height.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AutoLineTextView extends TextView
{

	public boolean fitted = false;
	
	public AutoLineTextView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AutoLineTextView(Context context)
	{
		super(context);
	}

	public AutoLineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}


	/**
	 * Fitting runs once, so a later change of size or text does not refit the line count.
	 */
	@Override public void onDraw(Canvas canvas) {
		if (!fitted)
		{
			fitLines();
			fitted = true;
		}
		super.onDraw(canvas);
	}

	private void fitLines()
	{

		ViewGroup.LayoutParams params = getLayoutParams();
		RelativeLayout.LayoutParams lp = null;
		int height = 0;
		// Padding is subtracted only when the view sits in a RelativeLayout; otherwise the full
		// measured height is divided.
		if (params != null && params instanceof RelativeLayout.LayoutParams)
		{
			lp = (RelativeLayout.LayoutParams) params;
		}
		height = getMeasuredHeight() ;

		if (lp != null)
		{
			height -=  (getPaddingTop() + getPaddingBottom());
		}
		// Example: measured height 100 px, padding 10 and 10, line height 20 gives 80 / 20 = 4
		// lines.
		int lines = height / getLineHeight();
		// Integer division drops a partial line, so 90 / 20 gives 4 lines.
		setLines(lines);
	}
}
