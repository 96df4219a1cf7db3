/*
 * Stores its event data under the type "payment" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogPaymentJsonTask extends StoreEventTask {
    LogPaymentJsonTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "payment", eventData);
    }
}
