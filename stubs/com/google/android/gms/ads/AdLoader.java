// Stand-in for Google's mobile ads SDK, which no registry here serves: an ad unit id that is null
// or empty fails to load, any other delivers the native ads asked for, later, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener listener;
    private int pending;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adLoadedListener = builder.adLoadedListener;
        listener = builder.listener;
    }

    /**
     * Every ad asked for arrives on the main looper with a made-up headline and no network
     * request, unlike the SDK, which fetches ads and may deliver fewer or report a failure even
     * for a valid unit id.
     */
    public void loadAds(AdRequest request, int count) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
            return;
        }
        pending += count;
        for (int i = 1; i <= count; i++) {
            final String headline = "Ad " + i + " of " + adUnitId;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pending--;
                    adLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(headline));
                }
            });
        }
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener listener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener) {
            this.adLoadedListener = adLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
