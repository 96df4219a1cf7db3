/*
 * Sending is triggered by setting the dispatch period to 0, either directly or through
 * StopSessionTask.
 */
package net.talveren.android.tracker;

/**
 * Sends the stored events now, ending the tracked session first when asked to.
 */
final class ForceSendTask implements Runnable {
    final GreeServiceTracker tracker;
    final boolean countSession;

    ForceSendTask(GreeServiceTracker tracker, boolean countSession) {
        this.tracker = tracker;
        this.countSession = countSession;
    }

    @Override
    public final void run() {
        // Ending the session needs both the request and a session in progress; otherwise the
        // events are only sent and no session_end is stored.
        if (this.countSession && this.tracker.mTrackingSession) {
            // also sets the period to 0
            new StopSessionTask(this.tracker).run();
        }
        else {
            this.tracker.setDispatchPeriod(0);
        }
    }
}
