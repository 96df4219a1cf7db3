/*
 * Runs on the tracker thread to close the current session. It stores a session_end event, saves
 * the start and end times for the next start's interval check, clears the tracking flag and sets
 * the dispatch period to 0.
 */
package net.talveren.android.tracker;

import java.util.HashMap;
import java.util.Map;

import net.talveren.android.tracker.common.SystemChecks;

/**
 * Records the end of the tracked session and sends it at once.
 */
final class StopSessionTask implements Runnable {
    final GreeServiceTracker tracker;

    StopSessionTask(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        // The end time is kept on the tracker; for example, a start of 1 000 and an end of 6 000
        // give a duration of 5 000.
        this.tracker.mEndTime = SystemChecks.getTimestamp();
        Map eventData = new HashMap<String, Object>();
        // milliseconds
        eventData.put("duration", this.tracker.mEndTime - this.tracker.mStartTime);
        this.tracker.storeLogEvent("session_end", eventData);
        // Without the persistent store the times are not saved, so the next start cannot resume
        // this session.
        if (this.tracker.mPersistEventStore != null) {
            this.tracker.mPersistEventStore.saveSession(this.tracker.mStartTime, this.tracker.mEndTime);
        }
        this.tracker.mTrackingSession = false;
        this.tracker.setDispatchPeriod(0);
    }
}
