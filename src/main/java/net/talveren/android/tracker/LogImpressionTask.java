/*
 * Stores its event data under the type "impression" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogImpressionTask extends StoreEventTask {
    LogImpressionTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "impression", eventData);
    }
}
