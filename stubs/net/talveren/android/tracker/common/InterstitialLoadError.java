/*
 * Stand-in for the ad service's interstitial SDK: why an ad failed to load.
 */
package net.talveren.android.tracker.common;

public final class InterstitialLoadError {
    private final String reason;

    public InterstitialLoadError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
