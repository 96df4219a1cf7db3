/*
 * Stand-in for the ad service's interstitial view. No ad is fetched: load() reports ready on the
 * main thread, and show() puts this view as a solid full-screen placeholder on the activity.
 */
package net.talveren.android.tracker.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import net.talveren.android.tracker.common.InterstitialRequest;

public class InterstitialView extends View implements InterstitialTarget {
    /** getStatus() of a loaded view that is ready to show. */
    public static final int STATUS_READY = -1;
    public static final int STATUS_NONE = 0;

    private InterstitialListener listener;
    private int status = STATUS_NONE;
    private boolean loading;

    public InterstitialView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.rgb(0x1a, 0x23, 0x7e));
    }

    public InterstitialListener getListener() {
        return listener;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(InterstitialRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                status = STATUS_READY;
                if (listener != null) {
                    listener.onInterstitialReady(InterstitialView.this);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public boolean needsReload() {
        return status != STATUS_READY && !loading;
    }

    public int getStatus() {
        return status;
    }

    public void show() {
        if (!isShowing()) {
            ((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Callable from any thread: off the main thread the removal is posted to it. */
    public void hide() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }
        else if (isShowing()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void destroy() {
        hide();
        status = STATUS_NONE;
        listener = null;
    }
}
