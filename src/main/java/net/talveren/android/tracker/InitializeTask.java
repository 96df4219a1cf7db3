package net.talveren.android.tracker;

/**
 * Sets up the SDK core, then applies the consumer key.
 */
final class InitializeTask implements Runnable {
    final GreeServiceTracker tracker;
    final String consumerKey;

    InitializeTask(GreeServiceTracker trackerAdapter, String key) {
        this.tracker = trackerAdapter;
        this.consumerKey = key;
    }

    @Override
    public final void run() {
        this.tracker.initializeInternal(this.tracker.mCallerContext);
        this.tracker.configureConsumerKey(this.tracker.mCallerContext, this.consumerKey);
    }
}
