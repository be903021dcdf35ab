/*
 * Resizes the image view of a corner ad from the screen size, building on FlipFramelayout.
 * prepareContent applies the small corner size only when cornerType is 4. It reads landscape and
 * cornerType, so the chainable setters must be called before it.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.mgutil.DeviceUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.teltenix.R;

public class LargeIconCornerView extends FlipFramelayout {
    public boolean landscape = false;
    public int cornerType = 4;

    public LargeIconCornerView(@NonNull Context context) {
        super(context);
    }

    public LargeIconCornerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeIconCornerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareContent() {
        // Any other corner type leaves the image's layout params unchanged.
        if (cornerType == 4) {
            resetAlpha();
        }
    }

    /**
     * Resizes the image only: its width is the screen's long side, minus the side margin in
     * landscape, and its height is 0.17 of that width; for example, 1920 px gives 326 px.
     */
    private void showCloseIcon() {
        int w = 0;
        if (landscape) {
            w = ScreenUtils.getSideMargin(getContext());
        }
        ViewGroup.LayoutParams params = ((SimpleDraweeView) findViewById(R.id.style_image_ivImage)).getLayoutParams();
        if (landscape) {
            Point point = ScreenUtils.getScreenSize(getContext());
            if (point.x < point.y) {
                DeviceUtils.swapXY(point);
            }
            params.width = point.x - w;
            params.height = (int) (params.width * 0.17);
        } else {
            Point point = ScreenUtils.getScreenSize(getContext());
            if (point.y > point.x) {
                DeviceUtils.swapXY(point);
            }
            params.width = point.x - w;
            params.height = (int) (params.width * 0.17);
        }
    }

    private void resetAlpha() {
        // Changes size, not alpha. The width is a quarter of the long side in landscape but of the
        // short side otherwise, and the height is 8/25 of the width; a 1080x1920 screen gives
        // 480x153 or 270x86.
        ViewGroup.LayoutParams layoutParams = ((SimpleDraweeView) findViewById(R.id.style_image_ivImage)).getLayoutParams();
        if (landscape) {
            Point point = ScreenUtils.getScreenSize(getContext());
            if (point.x < point.y) {
                DeviceUtils.swapXY(point);
            }
            layoutParams.width = (int) (point.x / 4f);
            layoutParams.height = (int) (layoutParams.width * 8f / 25);
        } else {
            Point point = ScreenUtils.getScreenSize(getContext());
            if (point.y > point.x) {
                DeviceUtils.swapXY(point);
            }
            layoutParams.width = (int) (point.y / 4f);
            layoutParams.height = (int) (layoutParams.width * 8f / 25);
        }
    }

    public LargeIconCornerView setCornerType(int type) {
        cornerType = type;
        return this;
    }

    public LargeIconCornerView setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }
}
