package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.kakao.adfit.ads.AdListener;

/**
 * Stand-in for the ad service's banner view (the ad SDK is not served here). There is no ad
 * service, so loadAd logs that an ad was asked for and reports a failure to the listener.
 */
public class BannerAdView extends View {
    private static final int ERROR_NO_AD = 1;
    private static final String TAG = "BannerAdView";

    private String clientId;
    private AdListener adListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Log.i(TAG, "ad requested for client " + clientId + ": no ad service, failed");
        if (adListener != null) adListener.onAdFailed(ERROR_NO_AD);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = null;
    }
}
