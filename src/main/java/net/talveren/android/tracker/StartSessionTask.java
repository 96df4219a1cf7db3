/*
 * Runs on the tracker's worker thread to record a session_start event whose info field gives the
 * reason, then sets the dispatch period to zero so the dispatch runner is posted at once. Only the
 * first start of a session sets mStartTime: to now when the stored interval check passes, or when
 * it fails with no stored time, and to the stored start_time otherwise.
 */
package net.talveren.android.tracker;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.android.tracker.common.SystemChecks;

final class StartSessionTask implements Runnable {
    final GreeServiceTracker tracker;

    StartSessionTask(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {

        Map eventData = new HashMap<String, Object>();
        // A repeated start logs already started and leaves the start time and session flag as they
        // are.
        if (this.tracker.mTrackingSession) {
            eventData.put("info", "already started");
            this.tracker.storeLogEvent("session_start", eventData);
            this.tracker.setDispatchPeriod(0);
        }
        else {
            TreeMap<String, Long> storedTimes = new TreeMap<String, Long>();

            // checkInterval may fill storedTimes with a stored "start_time".
            if (this.tracker.mPersistEventStore != null
                    && this.tracker.mPersistEventStore.checkInterval(storedTimes)) {
                this.tracker.mStartTime = SystemChecks.getTimestamp();
                eventData.put("info", "enough interval");
                this.tracker.storeLogEvent("session_start", eventData);
                this.tracker.setDispatchPeriod(0);
            }
            else if (storedTimes.containsKey("start_time")) {
                // Resumes the earlier session by reusing its stored start time.
                this.tracker.mStartTime = storedTimes.get("start_time");
                eventData.put("info", "short interval");
                this.tracker.storeLogEvent("session_start", eventData);
                this.tracker.setDispatchPeriod(0);
            }
            else {
                Log.e("TrackerLog", "It is invalid to check interval of sessions.");
                this.tracker.mStartTime = SystemChecks.getTimestamp();
                eventData.put("info", "invalid time stored");
                this.tracker.storeLogEvent("session_start", eventData);
                this.tracker.setDispatchPeriod(0);
            }

            // Later starts now take the already started branch.
            this.tracker.mTrackingSession = true;
        }
    }
}
