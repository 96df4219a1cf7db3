package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogImpressionTask extends StoreEventTask {
    LogImpressionTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "impression", eventData);
    }
}
