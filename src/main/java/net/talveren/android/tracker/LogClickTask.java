/*
 * Stores its event data under the type "click" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogClickTask extends StoreEventTask {
    LogClickTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "click", eventData);
    }
}
