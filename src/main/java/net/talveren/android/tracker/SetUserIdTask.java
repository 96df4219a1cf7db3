/*
 * Stores its event data under the type "user_id" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class SetUserIdTask extends StoreEventTask {
    SetUserIdTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "user_id", eventData);
    }
}
