/*
 * Renders an image ad only from a locally cached file, in a view a fifth of the screen wide that
 * keeps the ad's proportions. loadImage looks the image up in the cache and hands the file to
 * loadLocalImage, or else reports a render error. createView builds the view from the first ad in
 * the list.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.mgutil.ScreenUtils;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.loader.GlobalAdsInfoManager;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.AdInfo2;

import java.io.File;
import java.util.List;

public class ImageRender extends AdsRender<AdInfo2, BaseAdView> {

    private SimpleDraweeView imageView;

    public ImageRender(Context context) {
        super(context);
    }

    @Override
    public void loadImage(final ImageView imageView,final AdInfo2 data,
                                final AdsRenderListener listener1 ,final boolean isLandscape) {
        // While GlobalAdsInfoManager is enabled, nothing is loaded and no listener is called.
        if (GlobalAdsInfoManager.getInstance().isEnabled()) {
            return;
        }

        // Only a locally cached image is shown; otherwise the render fails
        String imgPath = ImageCache.getInstance().getPath(data.getCurrentCompanion().getClickUrl());
        if ( !TextUtils.isEmpty(imgPath)) {
            File file = new File(imgPath);
            if (file.exists()) {
                loadLocalImage(data, imageView, file,listener1,isLandscape);
                return;
            }
        }

        // A missing path or file reports error code 600001 together with the companion's click
        // URL.
        if (null != listener1) {
            listener1.onRenderError(data.getCurrentCompanion().getClickUrl(), data, 600001);
        }
    }

    /**
     * Needs a non-empty list and a set listener. Without a positive ad size the 270x140 default
     * ratio applies; for example, a screen width of 1080 gives a width of 216 and a height of
     * 216*140/270 = 112. Full-screen mode measures the full-screen width instead.
     */
    @Override
    public View createView(List<AdInfo2> data, Context context1) {
        AdInfo2 temp = data.get(0);
        imageView = new SimpleDraweeView(context1);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int iheight = 140;
        int iwidth = 270;
        if(temp.getWidth() > 0 && temp.getHeight() > 0) {
            iwidth = temp.getWidth();
            iheight = temp.getHeight();
        }
        if(listener.isFullScreen()) {

            lp.width = (int) (ScreenUtils.getFullScreenWidth(context1) * 0.2f);
            lp.height = (int) (lp.width * (iheight * 1.0f / iwidth));
        } else {
            lp.width = (int) (ScreenUtils.getScreenWidth(context1)    * 0.2f);
            lp.height = (int) (lp.width * (iheight * 1.0f / iwidth) );
        }
        imageView.setLayoutParams(lp);
        return imageView;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

}
