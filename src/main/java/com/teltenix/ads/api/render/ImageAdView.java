/*
 * Renders the first ad of the list as one SimpleDraweeView, sized from the ad's declared
 * dimensions, and hands that view out through getImageView.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.mgutil.DimenUtils;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.model.AdInfo2;

import java.util.List;

public class ImageAdView extends AdsRender<AdInfo2, BaseAdView> {

    public SimpleDraweeView imageView;

    public ImageAdView(Context context) {
        super(context);
    }

    @Override
    public View createView(List<AdInfo2> embedAdList, Context context) {
        AdInfo2 embed = embedAdList.get(0);
        imageView = new SimpleDraweeView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Fallback size, applied as raw pixels without dp conversion, when the ad lacks a positive
        // width or height.
        int width = 90;
        int height = 20;
        if (embed.getWidth() > 0 && embed.getHeight() > 0) {
            // Halves the declared size and treats it as dp: a 640x100 ad becomes 320x50 dp, then
            // pixels for the screen density.
            width = (int) (embed.getWidth() / 2);
            height = (int) (embed.getHeight() / 2);
            width = DimenUtils.dpToPx(context, width);
            height = DimenUtils.dpToPx(context, height);
        }
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

}
