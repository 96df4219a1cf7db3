/*
 * Stand-in for the ad service's interstitial SDK: load results.
 */
package net.talveren.android.tracker.interstitial;

import net.talveren.android.tracker.common.InterstitialLoadError;

public interface InterstitialListener {
    void onLoadFailed(InterstitialLoadError error);

    void onInterstitialReady(InterstitialTarget interstitial);
}
