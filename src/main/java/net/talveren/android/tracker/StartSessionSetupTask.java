/*
 * Lazy setup queued ahead of session work. If the SDK is not initialized, it runs core setup and
 * applies the consumer key that getConsumerKey returns from storage. Once the SDK is initialized a
 * second run does nothing.
 */
package net.talveren.android.tracker;

import android.text.TextUtils;

/**
 * Sets up the SDK when initialize has not run, with the consumer key stored by an earlier run.
 * Without a stored key the events stay unrecorded.
 */
class StartSessionSetupTask implements Runnable {
    final GreeServiceTracker tracker;

    StartSessionSetupTask(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (!this.tracker.mSdkIsInitialized) {
            this.tracker.initializeInternal(this.tracker.mCallerContext);
            String consumerKey = this.tracker.getConsumerKey();
            // A null or empty stored key skips configuration, though core setup has still run.
            if (!TextUtils.isEmpty(consumerKey)) {
                this.tracker.configureConsumerKey(this.tracker.mCallerContext, consumerKey);
            }
        }
    }
}
