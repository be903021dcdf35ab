/*
 * Image widget built on a Fresco SimpleDraweeView that the base class fills from the params' URL
 * when showing. Pause detaches the view, and resume rebuilds and reshows it. On orientation
 * changes, the model's getBitrate and getFileSize values serve as percentage offsets across the
 * screen, and the layout params' size is scaled by the screen's aspect ratio before the view is
 * reshown.
 */
package com.teltenix.ViewGroup.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.boot.SdkHelper;

/**
 * ImageWidget
 * 动态视窗广告类  适用于图片类型广告
 */



public class ImageWidget extends CreativeWidget<ModelWidgetParams> {
    public ImageWidget(Context context, ViewGroup container,  ModelWidgetParams params) {
        super(context,container,params);
    }
    /**
     * Long screen side over short side, so at least 1; 1920 by 1080 gives about 1.78 in either
     * orientation.
     */
    private float getAspectRatio(Context context) {
        boolean landscape;
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        if (width > height) {
            landscape = true;
        } else {
            landscape = false;
        }

        if (landscape) {
            return width * 1.0f / height;
        } else {
            return height * 1.0f / width;
        }
    }

    /**
     * Posts MSG_REMOVE after the timer stops, so the view is detached on the main thread.
     */
    @Override
    public void pause() {
        super.pause();
        sendRemoveMessage();
    }

    /**
     * refreshView returns the same image view, and MSG_UPDATE then loads the URL into it again.
     */
    @Override
    public void resume() {
        super.resume();
        refreshView();
    }
    @Override
    public void onLandScape() {
        super.onLandScape();
        // Both orientation handlers need a model and layout params, and the cast requires those
        // layout params to be FrameLayout.LayoutParams.
        if(null==params||params.getModel()==null){
            return;
        }
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) params.getLayoutParams();
        if(layoutParams==null){
            return;
        }
        SourceKitLogger.logDebug("mgmi","mParentViewGroup.getWidth()="+container.getWidth()+
                "mParentViewGroup.getHeight()="+container.getHeight()+"w="+container.getMeasuredWidth()+
                "h="+container.getMeasuredHeight());
        // Swapping makes width the longer side whatever the current rotation.
        int width= SdkHelper.getScreenWidth(context);
        int height=SdkHelper.getScreenHeight(context);
        if(width<height){
            int temp=width;
            width=height;
            height=temp;
        }
        // Example: getBitrate 10 and getFileSize 20 on 1920 by 1080 give a left margin of 192 and
        // a top margin of 216.
        float left=(float)params.getModel().getBitrate()*width/100.0f;
        float top=(float)params.getModel().getFileSize()*height/100.0f;
        layoutParams.leftMargin=(int)left;
        layoutParams.topMargin=(int)top;
        // Scales the current size, so it compounds with any earlier scaling; bindParams made this
        // same object the widget's layoutParams, so the next attach uses these values.
        layoutParams.width=(int)(layoutParams.width*getAspectRatio(context));
        layoutParams.height=(int)(layoutParams.height*getAspectRatio(context));
        // Reshows only a running widget whose view has been built.
        if(isRunning()&&imageView!=null){
            refreshView();
        }

    }
    /**
     * Short side over long side, at most 1; 1080 by 1920 gives 0.5625, the reciprocal of
     * getAspectRatio on the same screen.
     */
    private float getInverseAspectRatio(Context context) {
        boolean landscape;
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        if (width > height) {
            landscape = true;
        } else {
            landscape = false;
        }

        if (landscape) {
            return height* 1.0f / width;
        } else {
            return width * 1.0f / height;
        }
    }

    @Override
    public void onPortrait() {
        super.onPortrait();
        if(null==params||params.getModel()==null){
            return;
        }
        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) params.getLayoutParams();
        if(layoutParams==null){
            return;
        }

        if(layoutParams!=null){
            int width= SdkHelper.getScreenWidth(context);
            int height=SdkHelper.getScreenHeight(context);
            // width becomes the shorter side and height a 16:9 band of it: 1080 gives 1080 * 9 /
            // 16 = 607 with integer division.
            if(width>height){
                width=height;
            }

            height=width*9/16;
            float left=(float)params.getModel().getBitrate()*width/100.0f;
            float top=(float)params.getModel().getFileSize()*height/100.0f;
            layoutParams.leftMargin=(int)left;
            layoutParams.topMargin=(int)top;
            // Scales by the reciprocal of onLandScape's factor on the same screen.
            layoutParams.width=(int)(layoutParams.width*getInverseAspectRatio(context));
            layoutParams.height=(int)(layoutParams.height*getInverseAspectRatio(context));
        }

        if(isRunning()&&imageView!=null){
            refreshView();
        }
    }

    public ImageView imageView;


    @Override
    public View createView(ModelWidgetParams params) {
        if (params == null||context==null) {
            return null;
        }


        // Created once and reused, so the click listener is set only once.
        if (imageView == null) {

            imageView = new SimpleDraweeView(context);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick();
                }
            });
        }
        // FIT_XY is set only while no image is shown yet and only when there is a URL.
        if (imageView != null && params != null && params.getUrl() != null && !TextUtils.isEmpty(params.getUrl())) {
            if (imageView.getDrawable() == null) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        }
        return imageView;
    }


    /**
     * Non-null once createView has run, which sends showWidget down the image-loading path.
     */
    @Override
    public ImageView getImageView() {
        return imageView;
    }

}
