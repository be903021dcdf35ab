/*
 * Shows an overlay whose inner container, sized to two fifths of the screen width, hosts a web
 * view that an AdViewController creates for a given URL. show sets a back-key handler on the
 * container and a click handler on the overlay, then asks the controller to build its view.
 * dismiss releases the controller and removes the overlay from its parent. Overlay clicks also
 * tell the DismissListener, while the back key and hide dismiss silently. show needs container,
 * which only onFinishInflate sets.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.boot.AdViewController;
import com.teltenix.boot.SdkHelper;

public class FloatWebView  extends RelativeLayout{

	public AdViewController adWebView;
	public boolean shown = false;
    public View container;
    public Context context;
    public FloatWebView(Context context) {
        super(context);

        this.context = context;
    }

    public FloatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        this.context = context;
    }

    public FloatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
    }

    public boolean isShowing() {
		return shown;
	}
    
    public void hide() {
		dismiss();
	}

    @Override
	public void onFinishInflate() {
		super.onFinishInflate();
		container = findViewById(R.id.mgmiwebviewcontainer);
		// For a screen 1080 pixels wide, the container becomes 432 pixels wide.
		container.getLayoutParams().width = SdkHelper.getScreenWidth(context) * 2 / 5;
	}

    public void show(AdViewController adWebView, String url) {
        if(adWebView == null || url == null || TextUtils.isEmpty(url)) {
            return;
        }
        this.adWebView = adWebView;
        container.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN, and only while the overlay is visible, keeps the
				// matching key-up from being handled a second time.
				if(keyCode == KeyEvent.KEYCODE_BACK &&
						event.getAction() == KeyEvent.ACTION_DOWN &&
						FloatWebView.this.getVisibility() == View.VISIBLE){
					dismiss();
					return true;
				}
				return false;
			}
		});
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	FloatWebView.this.dismissAndNotify();
            }
        });
        shown = true;
        setVisibility(VISIBLE);
        // The URL passes through appendHideNavBar before the controller loads it into the
        // container id.
        adWebView.createView(R.id.mgmiwebviewcontainer, StringUtils.appendHideNavBar(url));
    }

    public void dismiss() {
    	// The shown guard makes repeated dismiss calls release the controller and remove the view
    	// only once.
    	if(shown && container != null) {
    		shown = false;
    		if(adWebView != null){
    			adWebView.release();
    		}
    		ViewUtils.removeView((ViewGroup) this.getParent(), this);
    	}
    }

    private void dismissAndNotify() {
        dismiss();

        if(listener != null) {
            listener.onDismiss();
        }
    }

    public DismissListener listener = null;
    public void setListener(DismissListener el) {
        listener = el;
    }

    public interface DismissListener {
        void onDismiss();
        void onRestore();
    }
}
