/*
 * Reports the end of a dispatch on the tracker thread; run reaches the tracker through the
 * callbacks object and calls dispatchFinished there.
 */
package net.talveren.android.tracker;

/**
 * Posted to the tracker thread once a dispatch has finished, so the next one may send.
 */
final class SdkCoreTask implements Runnable {
    final TrackerCallbacks callbacks;

    SdkCoreTask(TrackerCallbacks anCallbacks) {
        this.callbacks = anCallbacks;
    }

    @Override
    public final void run() {
        this.callbacks.tracker.dispatchFinished();
    }
}
