/*
 * Turns a batch of stored events into one JSON body (the consumer key, device fields read from
 * PrefsStore, and each event's id, timestamp, type and parsed data) and posts it to ConfigStore's
 * current URL. The body and the user agent are built on the caller's thread. The POST runs on a
 * private single-thread executor, so batches are sent one at a time in the order given. On a 2xx
 * answer the listener gets the sent ids through onEventsFlushed and then onInitialized. On any
 * other status or an I/O error only onInitialized follows, so the events stay stored for a later
 * batch.
 */
package net.talveren.android.tracker;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.talveren.android.tracker.core.SdkCore;
import net.talveren.android.tracker.core.ServiceHub;
import net.talveren.android.tracker.storage.PrefsStore;
import net.talveren.android.tracker.util.ConfigStore;

/**
 * Posts each batch as JSON to the tracking server on a worker thread of its own.
 *
 */
final class DefaultNetworkDispatcher implements NetworkDispatcher {
  /**
   * Read from PrefsStore into the "device" object under these same names.
   */
  private static final String[] DEVICE_KEYS = {"androidid", "mac", "adsn", "uuid", "app_version"};

  /**
   * One worker thread, so a second dispatch waits until the first POST has returned; after release
   * the executor rejects further dispatches.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  /**
   * Volatile because it is set on the caller's thread and read on the worker thread.
   */
  private volatile TrackerListener callbacks;

  @Override
  public void setCallbacks(TrackerListener callbacks) {
    this.callbacks = callbacks;
  }

  @Override
  public void dispatch(final StoredEvent[] events) {
    final String body;
    // A JSON error, such as event data that is not JSON object text, ends the dispatch at once;
    // onInitialized is still called, here on the caller's thread, so the finish is reported
    // without any send.
    try {
      body = buildBatch(events).toString();
    } catch (JSONException e) {
      Log.e("TrackerLog", "Fail to build the batch : " + e.getMessage());
      callbacks.onInitialized();
      return;
    }
    // Read on the caller's thread; null means no User-Agent header is sent.
    final String userAgent = SdkCore.getInstance().getUserAgent();
    worker.execute(new Runnable() {
      @Override
      public void run() {
        if (post(body, userAgent)) {
          // Ids are copied in batch order and reported only when post returned true.
          int[] ids = new int[events.length];
          for (int i = 0; i < events.length; i++) {
            ids[i] = events[i].id;
          }
          callbacks.onEventsFlushed(ids);
        }
        callbacks.onInitialized();
      }
    });
  }

  @Override
  public void release() {
    worker.shutdown();
  }

  /**
   * Throws JSONException when an event's data text is not a JSON object. A device value that
   * PrefsStore returns as null leaves its key out, since Android's JSONObject.put removes a key
   * given null.
   */
  private static JSONObject buildBatch(StoredEvent[] events) throws JSONException {
    PrefsStore store = (PrefsStore) ServiceHub.getService(PrefsStore.class);
    JSONObject device = new JSONObject();
    for (String key : DEVICE_KEYS) {
      device.put(key, store.getString(key));
    }
    JSONArray list = new JSONArray();
    for (StoredEvent event : events) {
      JSONObject item = new JSONObject();
      item.put("id", event.id);
      item.put("timestamp", event.timestamp);
      item.put("type", event.type);
      item.put("data", new JSONObject(event.data));
      list.put(item);
    }
    JSONObject batch = new JSONObject();
    batch.put("consumer_key", GreeServiceTracker.getInstance().getConsumerKey());
    batch.put("device", device);
    batch.put("events", list);
    return batch;
  }

  /**
   * @return true when the server answered 2xx.
   */
  private static boolean post(String body, String userAgent) {
    HttpURLConnection connection = null;
    try {
      // The URL is read when each POST starts, so a configure call made before then takes effect
      // for that batch.
      connection = (HttpURLConnection) new URL(ConfigStore.getUrl()).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      if (userAgent != null) {
        connection.setRequestProperty("User-Agent", userAgent);
      }
      OutputStream out = connection.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();
      // getResponseCode sends the request if needed and reads the status: 200 or 204 count as
      // sent, 500 does not.
      int status = connection.getResponseCode();
      return status >= 200 && status < 300;
    } catch (IOException e) {
      Log.e("TrackerLog", "Fail to send events : " + e.getMessage());
      return false;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
