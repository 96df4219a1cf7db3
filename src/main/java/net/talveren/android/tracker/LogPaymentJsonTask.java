package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogPaymentJsonTask extends StoreEventTask {
    LogPaymentJsonTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "payment", eventData);
    }
}
