package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogPaymentTask extends StoreEventTask {
    LogPaymentTask(GreeServiceTracker trackerAdapter, JSONObject eventData) {
        super(trackerAdapter, "payment", eventData);
    }
}
