/*
 * Image widget whose view is inflated from a layout holding an image view and a close button; taps
 * on them report a click or a close to the listener. Pause detaches the view and resume rebuilds
 * and reshows it.
 */
package com.teltenix.ViewGroup.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltenix.R;

public class LargeImageWidget extends CreativeWidget<ModelWidgetParams> {

    public ImageView imageView;
    public ImageView closeButton;
    public View rootView;

    public LargeImageWidget(Context context, ViewGroup container,  ModelWidgetParams params) {
        super(context,container,params);
    }

    @Override
    public void pause() {
        super.pause();
        sendRemoveMessage();
    }

    @Override
    public void resume() {
        super.resume();
        refreshView();
    }
    @Override
    public View createView(ModelWidgetParams widgetParams) {
        if(widgetParams==null||context==null){
            return null;
        }
        // Inflated once without a parent; later calls return the same root, so the listeners are
        // set only once.
        if(rootView==null){
            rootView= LayoutInflater.from(context).inflate(R.layout.mgmi_largeimage_layout,null);
            imageView=(ImageView)rootView.findViewById(R.id.image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick();
                }
            });
            closeButton=(ImageView)rootView.findViewById(R.id.closePlay);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClose();
                }
            });

        }


        return rootView;

    }

    @Override
    public ImageView getImageView() {
        // Non-null after createView, so showWidget loads the params' URL into it.
        return imageView;
    }

}
