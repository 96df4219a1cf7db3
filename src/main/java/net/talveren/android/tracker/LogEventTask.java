package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogEventTask extends StoreEventTask {
    LogEventTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "event", eventData);
    }
}
