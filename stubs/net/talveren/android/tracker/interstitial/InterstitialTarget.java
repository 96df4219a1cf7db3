/*
 * Stand-in for the ad service's interstitial SDK: what a loaded ad is handed back as.
 */
package net.talveren.android.tracker.interstitial;

public interface InterstitialTarget {
}
