/*
 * Stores its event data under the type "user_profile" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class SetUserProfileTask extends StoreEventTask {
    SetUserProfileTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "user_profile", eventData);
    }
}
