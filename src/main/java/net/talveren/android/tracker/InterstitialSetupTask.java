/*
 * Its own task type for the interstitial path; run is inherited and final, so it behaves exactly
 * like the session-start setup.
 */
package net.talveren.android.tracker;

/**
 * The same setup as for a session start, queued before the interstitial is shown.
 */
final class InterstitialSetupTask extends StartSessionSetupTask {
    InterstitialSetupTask(GreeServiceTracker tracker) {
        super(tracker);
    }
}
