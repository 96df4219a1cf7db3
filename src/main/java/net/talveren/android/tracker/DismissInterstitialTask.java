/*
 * Runnable that the tracker posts to the UI thread to destroy its interstitial view and clear the
 * reference; it does nothing when no view is held.
 */
package net.talveren.android.tracker;

final class DismissInterstitialTask implements Runnable {
    final GreeServiceTracker tracker;

    DismissInterstitialTask(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (tracker.mInterstitialView != null) {
            this.tracker.mInterstitialView.destroy();
            this.tracker.mInterstitialView = null;
        }
    }
}
