/*
 * Shows an image ad in a fixed-size view wrapped in a drag container. createView builds both views
 * but returns only the image, while removeView and refreshView detach the wrapping container from
 * the render's container or attach it again. refreshView relies on createView having run first.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.adview.DragContainerLayout;
import com.teltenix.model.VideoAdInfo;

import java.util.List;

public class DragImageRender extends AdsRender<VideoAdInfo, BaseAdView> {

    private SimpleDraweeView imageView;
    private DragContainerLayout dragContainer;
    public DragImageRender(Context context) {
        super(context);
    }

    /**
     * Sizes the image from the mgmi_dp_70 and mgmi_dp_50 dimension resources with an mgmi_dp_6
     * right margin and stretches it with FIT_XY; the data argument is not read.
     */
    @Override
    public View createView(List<VideoAdInfo> data, Context context1) {
        imageView = new SimpleDraweeView(context1);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)context1.getResources().getDimension(R.dimen.mgmi_dp_70),
                (int) context1.getResources().getDimension(R.dimen.mgmi_dp_50));
        lp.rightMargin = (int)context1.getResources().getDimension(R.dimen.mgmi_dp_6);
        imageView.setLayoutParams(lp);
        dragContainer = new DragContainerLayout(context1);
        ViewUtils.addView(dragContainer, imageView,lp);
        return  imageView;
    }

    /**
     * Detaches the drag container rather than just the image, and clears renderedView.
     */
    @Override
    public void removeView() {
        ViewUtils.removeView(container, dragContainer);
        renderedView = null;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Applies the same size and margin again, then attaches the drag container to the current
     * container.
     */
    @Override
    public void refreshView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.mgmi_dp_70),
                (int) context.getResources().getDimension(R.dimen.mgmi_dp_50));
        lp.rightMargin = (int)context.getResources().getDimension(R.dimen.mgmi_dp_6);
        imageView.setLayoutParams(lp);
        ViewUtils.addView(container, dragContainer);
    }
}
