/*
 * Static helpers with no shared state, except hasTelephony, which reads the context held by the
 * SdkCore singleton.
 */
package net.talveren.android.tracker.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.Normalizer;

import net.talveren.android.tracker.core.SdkCore;

/**
 * Small system helpers shared by the tracker and the SDK core.
 *
 */
public final class SystemChecks {
  /**
   * @return the current time in milliseconds.
   */
  public static long getTimestamp() {
    // Wall-clock time, so a device clock change can move it backwards; checkInterval rejects a
    // stored end later than this value.
    return System.currentTimeMillis();
  }

  /**
   * Full-width symbol forms become their plain ones, for example "＄" gives "$".
   */
  public static String normalizeSymbol(String symbol) {
    // NFKC compatibility folding also turns full-width digits and letters into ASCII, for example
    // "１２０" into "120".
    return Normalizer.normalize(symbol, Normalizer.Form.NFKC);
  }

  /**
   * @return the installed package, or null when it is absent.
   */
  public static PackageInfo findPackage(Context context, String packageName) {
    try {
      // Flags 0 asks only for the basic package info.
      return context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * Needs SdkCore initialized.
   */
  public static boolean hasTelephony() {
    Context context = SdkCore.getInstance().getContext();
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
  }
}
