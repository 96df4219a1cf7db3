/*
 * Stores page-view data as a "page_view" event on the tracker thread; unlike StoreEventTask it
 * carries a Map, not a JSONObject.
 */
package net.talveren.android.tracker;

import java.util.Map;

final class LogPageViewTask implements Runnable {
    final GreeServiceTracker tracker;
    final Map data;

    LogPageViewTask(GreeServiceTracker tracker, Map eventData) {
        this.tracker = tracker;
        this.data = eventData;
    }

    @Override
    public final void run() {
        this.tracker.storeLogEvent("page_view", this.data);
    }
}
