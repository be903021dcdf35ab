package com.teltenix.ssp;

/**
 * Splash ad callbacks: present and exposure once the ad is drawn, a tick per countdown step,
 * clicked, and dismissed when it ends, is skipped or a download is accepted.
 */
public interface SplashADListener extends BasicADListener {
    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onADExposure();

    /**
     * @param millisUntilFinished time left of the countdown
     */
    void onADTick(long millisUntilFinished);
}
