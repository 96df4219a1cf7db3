package net.talveren.android.tracker;

import org.json.JSONObject;

final class SetUserProfileTask extends StoreEventTask {
    SetUserProfileTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "user_profile", eventData);
    }
}
