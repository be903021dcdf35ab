/*
 * Requests a half-screen video ad and shows the first video ad of the returned slot through a
 * DragImageRender. setConfig starts the request, and postLoad hands a successful result to
 * mainHandler. There, setAdsViewModelControl creates the view once, sets the current ad, asks it
 * to show and reports success. A null slot or a slot without video ads goes to onRequestFail with
 * code 3003. attachTo renders the view into the root, and play destroys and clears it so the next
 * load builds a new one.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.teltenix.ads.api.adview.HalfScreenAdView;
import com.teltenix.ads.api.container.BaseAdView;
import com.teltenix.ads.api.render.DragImageRender;
import com.teltenix.model.AdSlot;
import com.teltenix.model.VideoAdInfo;

import java.util.List;

public class FloatAdsLoader extends BaseAdsLoader{
    public static final String TAG4="FloatAdsloader";
    /**
     * Created on the first successful load and reused by later loads until play sets it back to
     * null.
     */
    public HalfScreenAdView adView;

    public FloatAdsLoader(Activity activity) {
        super(activity);
    }


    @Override
    public void setConfig(AdConfig config) {
        startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot source) {
                loadAdFor(FloatAdsLoader.this,source);
            }

            @Override
            public void onError(int code, String msg) {
                onRequestFail(false, code, msg);
            }
        }, TAG4);
    }

    private static void loadAdFor(FloatAdsLoader target, final AdSlot source){
        target.postLoad(source);
    }

    private void postLoad(final AdSlot source){
        Context ct = activityRef.get();
        // With the activity gone there is no context for the view, so the result is dropped
        // without any failure report.
        if (ct == null){
            return;
        }
        // View creation and showing run inside a Runnable posted to mainHandler rather than in the
        // request callback itself.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setAdsViewModelControl(source);
            }
        });
    }

    @Override
    public void setAdsViewModelControl(AdSlot adVMConstrol) {
        Context context=activityRef.get();
        if (context==null){
            return;
        }
        if (adVMConstrol==null){
            onRequestFail(false, 3003, "\u6570\u636e\u9519\u8bef");
            return;
        }
        List<VideoAdInfo> lists=adVMConstrol.getVideoAds();
        VideoAdInfo currentVideoAd=null;
        // Only the first video ad becomes current; the whole list goes to the view only when it is
        // first created.
        if (lists!=null&&lists.size()>0){
            currentVideoAd=  adVMConstrol.getVideoAds().get(0);
        }
        if (currentVideoAd!=null){
            // An existing view keeps the container and ad list from the first load, and only its
            // current ad changes.
            if (adView==null){
                BaseAdView container = new BaseAdView<>(activityRef.get(), adRequest.getContainer(), adRequest.getListener());
                container.setRenderer(new DragImageRender(context));
                adView = new HalfScreenAdView(context, container, adVMConstrol.getVideoAds());
                adView.setAdsListener(adRequest.getListener());
            }
            adView.setCurrentAd(currentVideoAd);
            adView.requestShow();
            notifyRequestSuccess();
        }else {
            onRequestFail(false, 3003, "\u65e0\u5e7f\u544a");
        }
    }

    @Override
    public void attachTo(ViewGroup root) {
        super.attachTo(root);
        if (adView!=null){
            adView.renderView(root);
        }
    }

    @Override
    public void play() {
        super.play();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
