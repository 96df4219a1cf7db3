/*
 * Listener that startInterstitial attaches before loading: a ready interstitial is shown at once,
 * and a failed load is ignored so the view stays unshown.
 */
package net.talveren.android.tracker;

import net.talveren.android.tracker.common.InterstitialLoadError;
import net.talveren.android.tracker.interstitial.InterstitialListener;
import net.talveren.android.tracker.interstitial.InterstitialTarget;
import net.talveren.android.tracker.interstitial.InterstitialView;

final class InterstitialCallbackHandler implements InterstitialListener {
    final GreeServiceTracker tracker;

    InterstitialCallbackHandler(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLoadFailed(InterstitialLoadError arg) {
    }

    /**
     * The cast expects the target to be the InterstitialView that was loaded.
     */
    @Override
    public final void onInterstitialReady(InterstitialTarget interstitial) {
        ((InterstitialView) interstitial).show();
    }
}
