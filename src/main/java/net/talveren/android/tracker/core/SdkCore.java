/*
 * Holds the SDK's process-wide state. initialize builds the single instance, which resolves the
 * WebView user agent on the main thread, then loads AppConfig from the caller's params, configures
 * ConfigStore, builds the ServiceHub container and last merges config with PrefsStore. Callers
 * rely on that order: getInstance throws before initialize, getUserId needs appContext, and
 * getStore needs ServiceHub.
 */
package net.talveren.android.tracker.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.talveren.android.tracker.util.ConfigStore;
import net.talveren.android.tracker.util.Preconditions;
import net.talveren.android.tracker.storage.PrefsStore;

/**
 * SDK core.
 */
public final class SdkCore {
  private static boolean initialized = false;

  private static Context appContext;
  private static SdkCore instance;
  private static PrefsStore store;

  Context context;
  String userAgent;

  private SdkCore(Context ctx) {
    context = ctx;
    appContext = ctx;

    Runnable resolveUserAgent = new ResolveUserAgentTask(this);
    Looper main = Looper.getMainLooper();
    // On the main thread the agent is resolved inline and is set when the constructor returns;
    // from another thread it is posted, so getUserAgent returns null until the main looper runs
    // the task.
    if (main.getThread() == Thread.currentThread()) {
      resolveUserAgent.run();
    } else {
      (new Handler(main)).post(resolveUserAgent);
    }
  }

  /**
   * Gets the GreeCore SDK version.
   *
   * @return the version.
   */
  public static String getVersion() {
    return "1.3.1";
  }

  /**
   * Initialize GreeCore.
   *
   * @param context application context.
   * @param customParams customized parameters.
   */
  public static void initialize(Context context, TreeMap<String, String> customParams) {
    Preconditions.requireNotNull(context, "Null context when initialize GreeCore");
    Preconditions.requireNotNull(customParams, "Null params when initialize GreeCore");

    // Each call replaces the instance and appContext; references taken earlier keep the old
    // object.
    SdkCore core = instance = new SdkCore(context);

    // AppConfig gets a clone of the caller's TreeMap rather than the map itself.
    AppConfig.init(context, (Map) customParams.clone());
    ConfigStore.configure(AppConfig.get("developmentMode"), AppConfig.get("serverUrlSuffix"));
    // Must precede applyConfigurationOptions, which reaches PrefsStore through ServiceHub via
    // getStore.
    ServiceHub.initialize(context);

    core.applyConfigurationOptions();
  }

  /**
   * Return the current user's ID if signed. Otherwise, return empty.
   *
   * @return the user ID.
   */
  public static String getUserId() {
    // Reads the same private preferences file that TrackerSetup opens; before any initialize,
    // appContext is null and this throws NullPointerException.
    SharedPreferences prefs = appContext.getSharedPreferences("Gree", Context.MODE_PRIVATE);

    return prefs.getString("userid", "");
  }

  /**
   * Resolve the default UA used in WebView.
   *
   * @param context the context,
   * @return the UA.
   */
  static String resolveUserAgent(Context context) {
    String userAgentStr = null;
    // API 17 and up use the public static call, 16 uses UserAgentProvider, and older versions call
    // the hidden WebSettings constructor by reflection with a null WebView.
    if (Build.VERSION.SDK_INT >= 17) {
      userAgentStr = WebSettings.getDefaultUserAgent(context);
    } else if (Build.VERSION.SDK_INT >= 16) {
      userAgentStr = UserAgentProvider.getUserAgent(context);
    } else {
      try {
        Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(
            new Class[]{Context.class, WebView.class});
        constructor.setAccessible(true);
        try {
          WebSettings settings = constructor.newInstance(context, null);
          userAgentStr = settings.getUserAgentString();
        } finally {
          // The finally block resets accessibility whether or not newInstance succeeds.
          constructor.setAccessible(false);
        }
      } catch (Exception e) {
        // Any reflection failure lands here and builds a real WebView to read its settings.
        WebView web = new WebView(context);
        userAgentStr = web.getSettings().getUserAgentString();
      }
    }

    return userAgentStr;
  }

  /**
   * Gets the current instance of GreeCore.
   *
   * @return the instance.
   */
  public static SdkCore getInstance() {
    if (instance == null) {
      throw new RuntimeException("Not initialized GREE!");
    }
    return instance;
  }

  private static void applyStoredConfig() {
    // Copies every persisted pair into AppConfig as a string, so keys stored earlier also appear:
    // a stored long gender of 1 becomes AppConfig "gender" = "1". If the store has no preferences,
    // getAll returns null and nothing is copied.
    Map<String, ?> params = getStore().getAll();

    if (params != null) {
      Set<String> keys = params.keySet();
      if (keys != null) {
        for (String key : keys) {
          String value = params.get(key).toString();
          if (value != null) {
            AppConfig.set(key, value);
          }
        }
      }
    }
  }

  private static PrefsStore getStore() {
    // Fetched once and kept, so a later ServiceHub.initialize does not change the store used here.
    if (store == null) {
      store = (PrefsStore) ServiceHub.getService(PrefsStore.class);
    }
    return store;
  }

  private void applyConfigurationOptions() {
    Map<String, ?> options = AppConfig.getAll();
    if (options != null) {
      TreeMap<String, String> changedParams = new TreeMap<String, String>();

      // Only keys accepted by KeyValidator are rewritten as strings and persisted; an Integer 5
      // becomes "5". Rejected keys stay in AppConfig unchanged and unsaved.
      for (Map.Entry<String, ?> item : options.entrySet()) {
        String key = item.getKey();
        if (KeyValidator.isValid(key)) {
          String value = item.getValue().toString();
          AppConfig.set(key, value);

          changedParams.put(key, value);
        }
      }

      // All accepted pairs go through one editor, so they are saved in a single apply or commit
      // before applyStoredConfig reads the store back.
      getStore().putAll(changedParams);
    }

    applyStoredConfig();
  }

  public final Context getContext() {
    return context;
  }

  /**
   * Gets the operation system user agent.
   *
   * @return the UA.
   */
  public final String getUserAgent() {
    return userAgent;
  }
}
