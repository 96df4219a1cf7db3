/*
 * Moves the show check off the tracker thread onto the caller Activity's UI thread, since Android
 * views may only be touched there.
 */
package net.talveren.android.tracker;

/**
 * Hands the show check over to the UI thread of the caller Activity.
 */
final class InterstitialShowTask implements Runnable {
    final GreeServiceTracker tracker;

    InterstitialShowTask(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        this.tracker.mCallerActivity.runOnUiThread(new InterstitialShowCheckTask(this));
    }
}
