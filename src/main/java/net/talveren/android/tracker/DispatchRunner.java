/*
 * Lets a dispatch be queued as a Runnable; run only forwards to the tracker's dispatch method.
 */
package net.talveren.android.tracker;

/**
 * Runs one dispatch on the tracker thread.
 */
final class DispatchRunner implements Runnable {
    final GreeServiceTracker tracker;

    DispatchRunner(GreeServiceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        this.tracker.dispatch();
    }
}
