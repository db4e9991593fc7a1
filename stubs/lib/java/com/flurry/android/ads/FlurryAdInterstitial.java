// Stand-in for Flurry's interstitial ad (plain ad-service stand-in with no ad inventory: every fetch answers "no ad").
package com.flurry.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is never an ad. A fetch is answered on the main thread, after the time a round trip to
 * the ad server takes, with a FETCH error. An answer for an activity that has finished is
 * dropped, as the ad request dies with its screen.
 */
public class FlurryAdInterstitial {
    private static final long ROUND_TRIP_MS = 1000;
    private static final int NO_AD = 0;

    private final Context context;
    private FlurryAdInterstitialListener listener;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.context = context;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity
                        && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    return;
                }
                if (listener != null) {
                    listener.onError(FlurryAdInterstitial.this, FlurryAdErrorType.FETCH, NO_AD);
                }
            }
        }, ROUND_TRIP_MS);
    }

    /** Nothing was fetched, so there is nothing to show. */
    public void displayAd() {
    }

    /** Releases the ad: a pending answer is no longer delivered. */
    public void destroy() {
        listener = null;
    }
}
