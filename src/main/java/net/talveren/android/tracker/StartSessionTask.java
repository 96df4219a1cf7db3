package net.talveren.android.tracker;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.android.tracker.common.SystemChecks;

/**
 * Runs on the tracker thread after StartSessionSetupTask. Every branch records a "session_start"
 * event with a reason in "info", and sets the period to 0 so queued events go out at once.
 */
final class StartSessionTask implements Runnable {
    final GreeServiceTracker tracker;

    StartSessionTask(GreeServiceTracker trackerAdapter) {
        this.tracker = trackerAdapter;
    }

    @Override
    public final void run() {

        Map channel = new HashMap<String, Object>();
        if (this.tracker.mTrackingSession) {
            channel.put("info", "already started");
            this.tracker.storeLogEvent("session_start", channel);
            this.tracker.setDispatchPeriod(0);
        }
        else {
            TreeMap<String, Long> channel2 = new TreeMap<String, Long>();

            // checkInterval may fill channel2 with a stored "start_time".
            if (this.tracker.mPersistEventStore != null
                    && this.tracker.mPersistEventStore.checkInterval(channel2)) {
                this.tracker.mStartTime = SystemChecks.getTimestamp();
                channel.put("info", "enough interval");
                this.tracker.storeLogEvent("session_start", channel);
                this.tracker.setDispatchPeriod(0);
            }
            else if (channel2.containsKey("start_time")) {
                long prevStartTime = this.tracker.mStartTime;
                this.tracker.mStartTime = channel2.get("start_time");
                if (prevStartTime != this.tracker.mStartTime) {
                    String prev = "mStartTime instance may be free : before = " + prevStartTime
                            + ", current = " + this.tracker.mStartTime;

                }
                channel.put("info", "short interval");
                this.tracker.storeLogEvent("session_start", channel);
                this.tracker.setDispatchPeriod(0);
            }
            else {
                Log.e("TrackerLog", "It is invalied to check interval of sessions.");
                this.tracker.mStartTime = SystemChecks.getTimestamp();
                channel.put("info", "invalid time stored");
                this.tracker.storeLogEvent("session_start", channel);
                this.tracker.setDispatchPeriod(0);
            }

            // Any later start hits the "already started" branch until this flag is cleared.
            this.tracker.mTrackingSession = true;
        }
    }
}
