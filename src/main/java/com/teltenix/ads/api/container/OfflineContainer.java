/*
 * After the online container's connect, shows a short toast with the offline ad-free message when
 * the device is offline.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvivel.mgutil.NetworkUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;

public class OfflineContainer extends OnlineContainer {

    public OfflineContainer(Activity context, AdsViewBase control, AdViewController player,
                            AdsListener listener, ViewGroup container) {
        super(context, control, player, listener, container);

    }

    @Override
    public void connect() {
        super.connect();
        // Checked on every connect, so the toast appears each time the ad connects without a
        // network.
        if (NetworkUtils.isOffline(getContext())) {
            Toast.makeText(getContext(),getContext().getString(R.string.offline_ad_free),Toast.LENGTH_SHORT).show();
        }
    }

}
