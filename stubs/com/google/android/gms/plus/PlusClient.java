/*
 * Stand-in for the Google+ sign-in client: a connected state and nothing more.
 */
package com.google.android.gms.plus;

public class PlusClient {
    private boolean connected;

    public void connect() {
        // Connected at once here, whereas the real PlusClient connects asynchronously and reports
        // through its connection callbacks.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }
}
