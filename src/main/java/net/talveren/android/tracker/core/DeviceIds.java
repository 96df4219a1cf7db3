/*
 * Reads device identifiers. The Android ID, Wi-Fi, telephony and root-package checks take the
 * Context from SdkCore.getInstance, so SdkCore.initialize must run before them or getInstance
 * throws. The Android ID, MAC, device ID, SIM operator and serial are cached in static fields once
 * non-null, so a null result, for example from a missing permission, is retried on the next call.
 * getUuid reads PrefsStore through ServiceHub.
 */
package net.talveren.android.tracker.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

import net.talveren.android.tracker.common.SystemChecks;
import net.talveren.android.tracker.storage.PrefsStore;

/**
 * Get device id info.
 *
 */
public final class DeviceIds {
  private static String androidId = null;
  private static String macAddress = null;
  private static String deviceId = null;
  private static String simOperator = null;
  private static String serial = null;

  /**
   * Get Android_id
   *
   * @return the Android_id.
   */
  public static String getAndroidId() {
    // Only a non-null value is cached; a null from Settings.Secure leads to a new query next time.
    if (androidId == null) {
      Context context = SdkCore.getInstance().getContext();
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    return androidId;
  }

  /**
   * Get mac address
   *
   * @return the mac address.
   */
  public static String getMacAddress() {
    if (macAddress == null) {
      Context context = SdkCore.getInstance().getContext();

      // If the permission is missing, nothing is cached and the check repeats on every call.
      boolean hasAccessWifiStatePermission =
          context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE)
              == PackageManager.PERMISSION_GRANTED;

      // Without the permission the address stays null.
      if (hasAccessWifiStatePermission) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // isGeneric holds only when both brand and device start with "generic", as on emulator
        // builds; the fixed address is used only when such a build reports no address.
        boolean isGeneric =
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        macAddress = wifiManager.getConnectionInfo().getMacAddress();
        if (macAddress == null && isGeneric) {
          macAddress = "ff:ff:ff:ff:ff:ff"; // workaround for Android Emulator.
        }
      }
    }
    return macAddress;
  }

  /**
   * Get isRooted
   *
   * @return true, if is rooted.
   */
  public static boolean isRooted() {
    // A config value of exactly "true" forces a rooted result; otherwise two file paths are
    // checked, and the package lookup, which needs the Context, runs only if neither file exists.
    boolean foundFilename =
        "true".equals(AppConfig.get("enableFakeRootedDevice"))
            || (new File("/system/bin/su").exists())
            || (new File("/system/app/Superuser.apk").exists());
    if (foundFilename) {
      return true;
    }
    Context context = SdkCore.getInstance().getContext();
    boolean foundPackage =
        SystemChecks.findPackage(context, "com.noshufou.android.su") != null;
    return foundPackage;
  }

  /**
   * Get UUID
   *
   * @return the uuid.
   */
  public static String getUuid() {
    String uuid =
        ((PrefsStore) ServiceHub.getService(PrefsStore.class)).getString("uuid");
    // A null or empty stored value yields a fresh random UUID that is not saved here, so calls
    // before sendDeviceInfo stores one return different values.
    if (uuid == null || uuid.equals("")) {
      uuid = UUID.randomUUID().toString();
    }
    return uuid;
  }

  /**
   * Get device id
   *
   * @return the device id.
   */
  public static String getDeviceId() {
    // Devices without telephony get null, and nothing is cached for them.
    if (!SystemChecks.hasTelephony()) {
      return null;
    }

    if (deviceId == null) {
      Context context = SdkCore.getInstance().getContext();
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      try {
        deviceId = telephonyManager.getDeviceId();
      } catch (SecurityException e) {
        // Without the phone-state permission, or unprivileged on recent Android, it stays null.
      }
    }
    return deviceId;
  }

  /**
   * Get network operator
   *
   * @return the network operator.
   */
  public static String getNetworkOperator() {
    if (!SystemChecks.hasTelephony()) {
      return null;
    }

    Context context = SdkCore.getInstance().getContext();
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Read fresh on each call, unlike the SIM operator, so it follows the network currently
    // registered.
    return telephonyManager.getNetworkOperator();
  }

  /**
   * Get Sim Operator
   * @return the sim operator.
   */
  public static String getSimOperator() {
    if (!SystemChecks.hasTelephony()) {
      return null;
    }

    if (simOperator == null) {
      Context context = SdkCore.getInstance().getContext();
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Any non-null answer, an empty string included, is cached and returned from then on.
      simOperator = telephonyManager.getSimOperator();
    }

    return simOperator;
  }

  /**
   * Get Device serial number.
   *
   * @return the serial number.
   */
  public static String getSerial() {
    if (serial == null) {
      serial = Build.SERIAL;
    }
    return serial;
  }
}
