/*
 * Binds video ad entries into banner rows of a recycler list. For each item, bindItem loads an
 * image from the current companion's click URL into the icon view, puts the slot tag in the main
 * text and the VAST URL in the subtitle, and shows or hides the ad tag by display mode. Every row
 * uses the same layout, and all views are looked up through the holder on each bind.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.model.VideoAdInfo;

public class BannerAdapter extends BaseRecyclerAdapter<VideoAdInfo> {


    public BannerAdapter(Context context) {
        super(context);
    }

    /**
     * The viewType argument is ignored, so every row inflates this one layout.
     */
    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.mgmi_banner_h_holder_layout;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position, VideoAdInfo ad) {

        // The icon load is skipped when the layout has no icon view. Options are rounded corners,
        // no placeholder, a forced static image and a 15 ms fade.
        SimpleDraweeView bannerView = (SimpleDraweeView) holder.findViewById(R.id.adicon);
        if (bannerView != null) {
            ImageLoaderFacade.loadUri(
                    bannerView,
                    Uri.parse(ad.getCurrentCompanion().getClickUrl()),
                    ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                            .setPlaceholderImage(0)
                            .setForceStaticImage(true)
                            .setFadeDuration(15).setRoundCorners(true)
                            .build(),
                    null);
        }
        // Both text views are reset on every bind, because a recycled holder still carries the
        // previous item's line limit and subtitle.
        TextView mainText = (TextView) holder.findViewById(R.id.textContent);
        TextView subTitle = (TextView) holder.findViewById(R.id.subtitle);
        // With no subtitle, the main text may use two lines. The subtitle view is then
        // cleared.
        if (TextUtils.isEmpty(ad.getVastUrl())) {
            mainText.setMaxLines(2);
            subTitle.setText(null);
        } else {
            mainText.setMaxLines(1);
            subTitle.setText(ad.getVastUrl());
        }
        mainText.setText(ad.getSlotTag());
        ImageView adTagView = (ImageView) holder.findViewById(R.id.adtag);
        // The ad tag is hidden in the default display mode and shown otherwise.
        if (!ad.isNonDefaultDisplayMode()) {
            ViewUtils.setVisibility(adTagView, View.GONE);
        } else {
            ViewUtils.setVisibility(adTagView, View.VISIBLE);
        }
    }
}
