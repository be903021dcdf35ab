/*
 * Stand-in for the NxAd ad SDK's TouchListener (renamed into package unnamed), which no registry
 * serves. unnamed.AdViewBase sets it on the ad's parent view.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records where a touch went down and up, for the touch session it is bound to. It never consumes
 * the event, so the view's click still fires.
 */
public class TouchListener implements View.OnTouchListener {

    TouchTracker.Session session;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (session != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                session.down = (int) event.getX() + "," + (int) event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                session.up = (int) event.getX() + "," + (int) event.getY();
            }
        }
        return false;
    }
}
