package net.talveren.android.tracker;

import org.json.JSONObject;

final class SetUserIdTask extends StoreEventTask {
    SetUserIdTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "user_id", eventData);
    }
}
