/*
 * Stores its event data under the type "event" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogEventTask extends StoreEventTask {
    LogEventTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "event", eventData);
    }
}
