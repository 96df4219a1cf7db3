/*
 * Worker-thread step of showing an interstitial: it creates a view for the tracker's current
 * activity when none exists, does nothing while the existing view is loading or showing, and
 * otherwise hands off to startInterstitial.
 */
package net.talveren.android.tracker;

import net.talveren.android.tracker.interstitial.InterstitialView;

final class InterstitialShowCheckTask implements Runnable {
    final InterstitialShowTask parent;

    InterstitialShowCheckTask(InterstitialShowTask parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.tracker.mInterstitialView == null) {
            parent.tracker.mInterstitialView = new InterstitialView(parent.tracker.mCallerActivity);
        }
        else if (parent.tracker.mInterstitialView.isLoading() || parent.tracker.mInterstitialView.isShowing())
        {
            return;
        }
        parent.tracker.startInterstitial();
    }
}
