/*
 * Stand-in for the ad service's interstitial SDK: an ad request, which carries nothing here.
 */
package net.talveren.android.tracker.common;

public final class InterstitialRequest {
}
