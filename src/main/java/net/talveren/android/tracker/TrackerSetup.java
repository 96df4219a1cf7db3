/*
 * Sets up the SDK from the app context. initialize keeps the context, opens a private preferences
 * file with a change listener, reads tag/text pairs from an XML resource into a sorted map, passes
 * them to SdkCore.initialize and restores a saved user ID onto the tracker. The setters and
 * sendDeviceInfo write through the PrefsStore that ServiceHub returns, so initialize must run
 * first.
 */
package net.talveren.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

import net.talveren.android.tracker.core.DeviceIds;
import net.talveren.android.tracker.core.SdkCore;
import net.talveren.android.tracker.core.ServiceHub;
import net.talveren.android.tracker.storage.PrefsStore;

/**
 * SDK initializer, called by tracker.
 *
 */
final class TrackerSetup {
  private static Context appContext;

  private static SharedPreferences prefs;
  /**
   * Kept in a static field because SharedPreferences holds registered listeners only weakly, so a
   * listener with no other reference could be collected.
   */
  static SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener();

  private static PrefsStore getPrefsStore() {
    return (PrefsStore) ServiceHub.getService(PrefsStore.class);
  }

  /**
   * Set user gender.
   * @param gender
   */
  public static void setGender(int gender) {
    getPrefsStore().putLong("gender", gender);
  }

  /**
   * Initialize environment.
   * @param ctx - context object.
   * @return always true.
   */
  public static boolean initialize(Context ctx) {
    appContext = ctx;
    prefs = ctx.getSharedPreferences("Gree", Context.MODE_PRIVATE);
    prefs.registerOnSharedPreferenceChangeListener(prefsListener);

    TreeMap<String, String> params = new TreeMap<String, String>();
    String package_name = appContext.getPackageName();

    Resources res = appContext.getResources();
    // getIdentifier returns 0 when the app has no such resource; getXml then throws, parseConfig
    // catches it, and SdkCore receives an empty map.
    int id = res.getIdentifier("@xml/gree_dist_configuration", null, package_name);
    parseConfig(params, id);
    SdkCore.initialize(ctx, params);
    // An empty stored ID counts as signed out, so the tracker's user ID is left unset.
    String userId = prefs.getString("userid", "");
    if (!TextUtils.isEmpty(userId)) {
      GreeServiceTracker.getInstance().setUserId(userId);
    }
    return true;
  }

  /**
   * Store device info in the preference store.
   *
   * @param consumerKey the consumer key.
   * @return true, if successful.
   */
  public static boolean sendDeviceInfo(String consumerKey) {
    getPrefsStore().putString("androidid", DeviceIds.getAndroidId());

    // Get MAC address
    String mac_address = DeviceIds.getMacAddress();
    if (mac_address != null) {
      getPrefsStore().putString("mac", mac_address);
    }

    // Get adsn
    String adsn = DeviceIds.getDeviceId();
    if (adsn != null) {
      getPrefsStore().putString("adsn", adsn);
    }

    // Stored or newly generated UUID.
    getPrefsStore().putString("uuid", DeviceIds.getUuid());

    // consumer key
    getPrefsStore().putString("consumer_key", consumerKey);

    boolean succeeded = true;
    // App Version
    try {
      PackageManager pm = appContext.getPackageManager();
      PackageInfo pinfo = pm.getPackageInfo(appContext.getPackageName(), 0);
      getPrefsStore().putString("app_version", pinfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      getPrefsStore().putString("app_version", "0.0.0");
    }

    return succeeded;
  }

  /**
   * A START_TAG remembers its name and the next TEXT event stores name to text, then clears the
   * key so each text maps to one tag; <a>1</a> yields a=1, and a repeated tag overwrites. It
   * returns false if the resource can't be opened or parsing throws, but entries read before the
   * failure stay in params.
   */
  private static boolean parseConfig(TreeMap<String, String> params,
      int resourceId) {
    boolean succeeded = false;
    XmlResourceParser xml = null;
    try {
      xml = appContext.getResources().getXml(resourceId);
    } catch (Exception e) {
      xml = null;
    }

    if (xml != null) {
      succeeded = true;
      try {
        String key = null;

        int type = xml.getEventType();
        while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
          if (type == XmlPullParser.START_TAG) {
            key = xml.getName();
          } else if ((xml.getEventType() == XmlPullParser.TEXT) && (key != null)) {
            String v = xml.getText();
            params.put(key, v);
            key = null;
          }
          xml.next();
          type = xml.getEventType();
        }
      } catch (Exception e) {
        succeeded = false;
      }
      xml.close();
    }

    return succeeded;
  }

  public static void setBirthday(String birthday) {
    getPrefsStore().putString("birthday", birthday);
  }
}
