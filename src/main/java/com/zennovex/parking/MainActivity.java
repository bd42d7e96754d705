/*
 * Hosts the main screen, starts Firebase Analytics, and shows a Kakao AdFit banner only on devices
 * with Korean language or region settings. The banner stays invisible until its listener reports a
 * loaded ad. The activity's resume, pause and destroy callbacks are passed on to the banner.
 */
package com.zennovex.parking;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private BannerAdView mAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseAnalytics.getInstance(this);

        mAdView = findViewById(R.id.adView);
        // Hidden first, so nothing shows before an ad arrives or for locales that never request
        // one.
        mAdView.setVisibility(View.INVISIBLE);
        String language = Locale.getDefault().getLanguage().toUpperCase();
        String country = Locale.getDefault().getCountry().toUpperCase();
        // Either test is enough: ko_US and en_KR both load an ad, while en_US leaves the banner
        // hidden.
        if (language.equals("KO") || country.equals("KR")) {
            mAdView.setClientId("YOUR_ADFIT_CLIENT_ID");
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    mAdView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdClicked() {
                }
            });

            mAdView.loadAd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView == null) return;
        mAdView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView == null) return;
        mAdView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is found in onCreate whatever the locale, so these calls reach it even when no
        // ad was requested.
        if (mAdView == null) return;
        mAdView.destroy();
    }

    private void toast(String message) {
        if (mAdView == null) return;
        Toast.makeText(mAdView.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
