package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogClickTask extends StoreEventTask {
    LogClickTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "click", eventData);
    }
}
