/*
 * Queued initialization work: core setup must run before the consumer key is applied, and both
 * steps use the context already held in mCallerContext.
 */
package net.talveren.android.tracker;

/**
 * Sets up the SDK core, then applies the consumer key.
 */
final class InitializeTask implements Runnable {
    final GreeServiceTracker tracker;
    final String consumerKey;

    InitializeTask(GreeServiceTracker tracker, String key) {
        this.tracker = tracker;
        this.consumerKey = key;
    }

    @Override
    public final void run() {
        this.tracker.initializeInternal(this.tracker.mCallerContext);
        this.tracker.configureConsumerKey(this.tracker.mCallerContext, this.consumerKey);
    }
}
