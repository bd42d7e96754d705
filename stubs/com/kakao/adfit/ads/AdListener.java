package com.kakao.adfit.ads;

/**
 * Stand-in for the ad service's listener (the ad SDK is not served here): what a banner reports.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
