/*
 * Builds a throwaway WebView only to read its default user agent string, so it must run on a
 * thread where a WebView can be created.
 */
package net.talveren.android.tracker.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * The user agent for API 16, which has no static getter for it.
 *
 */
final class UserAgentProvider {
  static String getUserAgent(Context context) {
    return new WebView(context).getSettings().getUserAgentString();
  }
}
