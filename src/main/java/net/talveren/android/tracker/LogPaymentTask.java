/*
 * Stores its event data under the type "payment" on the tracker thread.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

final class LogPaymentTask extends StoreEventTask {
    LogPaymentTask(GreeServiceTracker tracker, JSONObject eventData) {
        super(tracker, "payment", eventData);
    }
}
