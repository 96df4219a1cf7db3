/*
 * Base task that captures an event type and its JSON data when queued and stores them through the
 * tracker when run; subclasses only fix the type name.
 */
package net.talveren.android.tracker;

import org.json.JSONObject;

/**
 * Stores one logged event on the tracker thread under its type name.
 */
class StoreEventTask implements Runnable {
    final GreeServiceTracker tracker;
    final String type;
    final JSONObject data;

    StoreEventTask(GreeServiceTracker tracker, String eventType, JSONObject eventData) {
        this.tracker = tracker;
        this.type = eventType;
        this.data = eventData;
    }

    @Override
    public final void run() {
        this.tracker.storeLogEvent(this.type, this.data);
    }
}
