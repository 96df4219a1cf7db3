/*
 * Robolectric tests of GreeServiceTracker against a local TrackingServer. Each test resets the
 * tracker and SdkCore singletons by reflection, starts the game activity, then drives the tracker
 * thread's looper and waits on the server for posted batches. The helpers build on each other:
 * init initializes and then points ConfigStore at the server, idle runs the tracker and main
 * loopers, settle repeats idle until no dispatch is busy, and batch takes a posted body and then
 * settles. The tests cover argument checks, session rules, retry of failed batches, forced sends,
 * the interstitial and swapping the dispatcher.
 */
package net.talveren.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import net.talveren.android.tracker.core.AppConfig;
import net.talveren.android.tracker.core.DeviceIds;
import net.talveren.android.tracker.core.SdkCore;
import net.talveren.android.tracker.core.ServiceHub;
import net.talveren.android.tracker.storage.PrefsStore;
import net.talveren.android.tracker.util.ConfigStore;
import net.torbetec.tenmega.SusanooActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class GreeServiceTrackerTest {
    private GreeServiceTracker tracker;
    private Application app;
    private SusanooActivity activity;
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        // a new process: the singletons start afresh, the sandbox keeps them between tests
        Constructor<GreeServiceTracker> create = GreeServiceTracker.class.getDeclaredConstructor();
        create.setAccessible(true);
        // A fresh instance made through the private constructor replaces the one getInstance
        // returns; clearing SdkCore's store likewise makes its setup run again.
        field(GreeServiceTracker.class, "mTracker").set(null, create.newInstance());
        field(SdkCore.class, "store").set(null, null);
        tracker = GreeServiceTracker.getInstance();
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so stored and sent device fields can be compared with "android-1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        activity = Robolectric.buildActivity(SusanooActivity.class).setup().get();
        server = new TrackingServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void init() {
        tracker.initialize(app, "KEY");
        idle();
        // The server URL is set only after idle has run the queued initialize work, so it is the
        // last configure before any send.
        ConfigStore.configure("true", server.getUrlSuffix());
    }

    private void idle() {
        // Runs only the messages already due on the tracker looper, then on the main looper;
        // delayed messages are not advanced.
        shadowOf(tracker.mSdkCoreHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the tracker's queue until no batch is in flight. */
    private void settle() throws Exception {
        // The HTTP post runs on the dispatcher's real worker thread, so this polls for about five
        // seconds (500 rounds of 10 ms), idling the loopers each round so the finish report posted
        // back to the tracker thread gets run.
        Field busy = field(GreeServiceTracker.class, "mDispatcherIsBusy");
        for (int i = 0; i < 500; i++) {
            idle();
            if (!busy.getBoolean(tracker)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("batch still in flight");
    }

    private void nextPeriod() {
        // Moves the tracker looper's clock 61 seconds ahead; the tests rely on the next periodic
        // dispatch falling due within that time.
        shadowOf(tracker.mSdkCoreHandler.getLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** The next batch the server accepted, once the tracker has taken its answer. */
    private JSONObject batch() throws Exception {
        // Waits on the server first and then settles, so the flushed ids are deleted before
        // callers check the store count.
        String batch = server.takeBatch(10000);
        assertNotNull("no batch", batch);
        settle();
        return new JSONObject(batch);
    }

    /**
     * Collects the data object of each event of the given type in batch order, so index 0 is the
     * first such event stored.
     */
    private static List<JSONObject> events(JSONObject batch, String type) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray events = batch.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("type").equals(type)) {
                found.add(events.getJSONObject(i).getJSONObject("data"));
            }
        }
        return found;
    }

    /**
     * Fails unless the batch holds exactly one event of the type.
     */
    private static JSONObject event(JSONObject batch, String type) throws Exception {
        List<JSONObject> found = events(batch, type);
        assertEquals(type, 1, found.size());
        return found.get(0);
    }

    @Test
    public void initializeStoresDeviceInfoAndRejectsBadArguments() {
        try {
            tracker.initialize(null, "KEY");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            tracker.initialize(app, "");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        init();
        PrefsStore prefs = (PrefsStore) ServiceHub.getService(PrefsStore.class);
        assertEquals("KEY", prefs.getString("consumer_key"));
        assertEquals("android-1", prefs.getString("androidid"));
        assertEquals("1.0.0", prefs.getString("app_version"));
        // 36 is the length of a UUID string in its hyphenated form.
        assertEquals(36, prefs.getString("uuid").length());
    }

    @Test
    public void sessionStartIsSentAtOnce() throws Exception {
        // Before initialize, runOnServiceTrackerThread is expected to refuse the runnable and
        // return false.
        assertFalse(tracker.runOnServiceTrackerThread(new Runnable() {
            @Override
            public void run() {
            }
        }));
        init();
        tracker.startSession(activity);
        JSONObject batch = batch();
        assertEquals("KEY", batch.getString("consumer_key"));
        assertEquals("android-1", batch.getJSONObject("device").getString("androidid"));
        // A first start with no saved session is labelled "enough interval"; "where" joins the
        // package name and the activity's class name with a dot.
        JSONObject start = event(batch, "session_start");
        assertEquals("enough interval", start.getString("info"));
        assertEquals("net.torbetec.susanoo.net.torbetec.tenmega.SusanooActivity", start.getString("where"));
        // A count of 0 shows the accepted ids were deleted from the store.
        assertEquals(0, tracker.mPersistEventStore.count());

        // Starting again while a session is tracked sends another session_start marked "already
        // started".
        tracker.startSession(activity);
        assertEquals("already started", event(batch(), "session_start").getString("info"));
    }

    @Test
    public void stopSessionSendsItsEndAndAQuickRestartContinuesIt() throws Exception {
        init();
        tracker.startSession(activity);
        batch();
        long started = tracker.mStartTime;
        tracker.stopSession();
        assertTrue(event(batch(), "session_end").getLong("duration") >= 0);

        // Clearing mStartTime shows that the restart takes its start from the saved session: the
        // session ended less than 30 s ago, so checkInterval hands back the old start.
        tracker.mStartTime = 0;
        tracker.startSession(activity);
        assertEquals("short interval", event(batch(), "session_start").getString("info"));
        assertEquals(started, tracker.mStartTime);
    }

    @Test
    public void startAfterAStoredEndInTheFutureIsInvalid() throws Exception {
        init();
        // A stored end one hour ahead of now is invalid, so checkInterval returns false with
        // nothing put, and the start is labelled accordingly.
        tracker.mPersistEventStore.saveSession(1, System.currentTimeMillis() + 3600000);
        tracker.startSession(activity);
        assertEquals("invalid time stored", event(batch(), "session_start").getString("info"));
    }

    @Test
    public void sessionIntervalRules() {
        // Walks every checkInterval branch on a real table: empty; ended exactly SESSION_INTERVAL
        // before the captured now (true, since the real now is slightly later); ended 10 s ago
        // (false, start returned); start 0; end in the future (both false, out left empty).
        PersistentEventStore store = new PersistentEventStore(app);
        TreeMap<String, Long> out = new TreeMap<String, Long>();
        long now = System.currentTimeMillis();
        assertTrue(store.checkInterval(out));
        store.saveSession(now - 120000, now - PersistentEventStore.SESSION_INTERVAL);
        assertTrue(store.checkInterval(out));
        store.saveSession(now - 20000, now - 10000);
        assertFalse(store.checkInterval(out));
        assertEquals(Long.valueOf(now - 20000), out.remove("start_time"));
        store.saveSession(0, now - 10000);
        assertFalse(store.checkInterval(out));
        store.saveSession(now - 20000, now + 10000);
        assertFalse(store.checkInterval(out));
        assertTrue(out.isEmpty());
    }

    @Test
    public void storedKeyStartsWithoutInitializeAndWaitsForTheNetwork() throws Exception {
        // A key left in storage by an earlier run lets startSession set up the SDK without any
        // initialize call.
        app.getSharedPreferences("l_shared_prefs", Context.MODE_PRIVATE).edit()
                .putString("consumer_key", "STORED").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the session_start is stored but not sent, hence the count of 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        tracker.startSession(activity);
        settle();
        assertEquals(1, tracker.mPersistEventStore.count());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is restored and the URL points at the server, the stored event goes out
        // at the next period, not at once.
        ConfigStore.configure("true", server.getUrlSuffix());
        nextPeriod();
        JSONObject batch = batch();
        assertEquals("STORED", batch.getString("consumer_key"));
        assertEquals("enough interval", event(batch, "session_start").getString("info"));
        assertEquals(0, tracker.mPersistEventStore.count());
    }

    @Test
    public void logCallsPostTheirEventsAndRefuseBadInput() throws Exception {
        init();
        // Several refused calls still store an event with the bad field emptied (user id, the
        // payment overload with separate fields, event name, profile), while refused impressions,
        // clicks and payments with bad receipt JSON store nothing; the batch checks below cover
        // both cases.
        assertTrue(tracker.setUserId("user-1"));
        assertFalse(tracker.setUserId(""));
        // Writing "userid" to the "Gree" file is expected to reach SdkCore through the preference
        // listener before the next line runs.
        app.getSharedPreferences("Gree", Context.MODE_PRIVATE).edit().putString("userid", "pref-user").commit();
        assertEquals("pref-user", SdkCore.getUserId());
        String receipt = "{\"productId\":\"gem\",\"orderId\":\"o-1\",\"purchaseState\":0}";
        // Each price string yields a number and a currency code from its symbol: "$1.99" gives
        // 1.99 USD, "¥120" gives 120 JPY, and "1.234,56 €" gives 1234.56 EUR, as asserted below.
        assertTrue(tracker.logPayment(receipt, "{\"title\":\"Gems\",\"price\":\"$1.99\"}"));
        assertTrue(tracker.logPayment(null, "{\"title\":\"Gems\",\"price\":\"¥120\"}"));
        assertTrue(tracker.logPayment(null, "{\"title\":\"Gems\",\"price\":\"€0.99\"}"));
        assertTrue(tracker.logPayment(null, "{\"title\":\"Gems\",\"price\":\"1.234,56 €\"}"));
        assertFalse(tracker.logPayment("not json", null));
        assertFalse(tracker.logPayment(null, null));
        assertTrue(tracker.logPayment("gem", "Gems", 2.5, "JPY", 2, null, 1));
        assertFalse(tracker.logPayment(null, "Gems", 2.5, "JPY", 0, "t-1", 1));
        assertTrue(tracker.logImpression(1, 2, 3));
        assertFalse(tracker.logImpression(1, 2, -1));
        assertTrue(tracker.logClick(1, 2, 3, 10, 20));
        assertFalse(tracker.logClick(-1, 2, 3, 10, 20));
        assertTrue(tracker.logEvent("clear", Collections.singletonMap("stage", "3")));
        assertFalse(tracker.logEvent("", null));
        assertTrue(tracker.setUserProfile("1985", "07", "09", 1));
        assertFalse(tracker.setUserProfile("1985", "7", "9", 2));
        assertFalse(tracker.setUserProfile(null, null, null, 5));
        // One forced send carries every event logged above in a single batch.
        tracker.forceSend(false);
        JSONObject batch = batch();

        List<JSONObject> ids = events(batch, "user_id");
        assertEquals("user-1", ids.get(0).getString("user_id"));
        assertEquals("", ids.get(1).getString("user_id"));
        assertEquals("pref-user", ids.get(2).getString("user_id"));

        List<JSONObject> payments = events(batch, "payment");
        assertEquals(6, payments.size());
        JSONObject dollar = payments.get(0);
        assertEquals("gem", dollar.getString("product_id"));
        assertEquals("o-1", dollar.getString("transaction_id"));
        assertEquals("Gems", dollar.getString("product_title"));
        assertEquals(1.99, dollar.getDouble("price"), 0);
        assertEquals("USD", dollar.getString("price_locale"));
        assertEquals("JPY", payments.get(1).getString("price_locale"));
        assertEquals(120, payments.get(1).getDouble("price"), 0);
        assertEquals("EUR", payments.get(2).getString("price_locale"));
        assertEquals(1234.56, payments.get(3).getDouble("price"), 0);
        assertEquals("EUR", payments.get(3).getString("price_locale"));
        assertEquals(2, payments.get(4).getInt("status"));
        // A missing transaction id is sent as an empty string, not left out.
        assertEquals("", payments.get(4).getString("transaction_id"));
        assertEquals("", payments.get(5).getString("product_id"));

        assertEquals(3, event(batch, "impression").getInt("creative_id"));
        assertEquals(20, event(batch, "click").getInt("click_position_y"));
        List<JSONObject> named = events(batch, "event");
        assertEquals("3", named.get(0).getJSONObject("params").getString("stage"));
        assertEquals("", named.get(1).getString("name"));

        List<JSONObject> profiles = events(batch, "user_profile");
        // Two-digit month and day join as yyyy-MM-dd; the accepted birthday is also kept in
        // PrefsStore.
        assertEquals("1985-07-09", profiles.get(0).getString("birthday"));
        assertEquals("", profiles.get(1).getString("birthday"));
        assertEquals(5, profiles.get(2).getInt("gender"));
        PrefsStore prefs = (PrefsStore) ServiceHub.getService(PrefsStore.class);
        assertEquals("1985-07-09", prefs.getString("birthday"));
        assertEquals(0, tracker.mPersistEventStore.count());
    }

    @Test
    public void failedBatchStaysStoredUntilTheNextPeriod() throws Exception {
        init();
        // A 500 answer makes the post fail, so no ids are flushed and the event stays stored.
        server.setStatus(500);
        tracker.logEvent("kept", null);
        tracker.forceSend(false);
        settle();
        assertEquals(1, tracker.mPersistEventStore.count());

        server.setStatus(200);
        // The retry comes from the periodic dispatch, not from another forceSend.
        nextPeriod();
        assertEquals("kept", event(batch(), "event").getString("name"));
        assertEquals(0, tracker.mPersistEventStore.count());
    }

    @Test
    public void forceSendCanEndTheSessionFirst() throws Exception {
        init();
        tracker.startSession(activity);
        batch();
        tracker.logEvent("open", null);
        // forceSend(false) during a session sends without ending it; forceSend(true) adds
        // session_end and clears mTrackingSession.
        tracker.forceSend(false);
        assertTrue(events(batch(), "session_end").isEmpty());
        tracker.forceSend(true);
        event(batch(), "session_end");
        assertFalse(tracker.mTrackingSession);
    }

    private View shownAd() throws Exception {
        // The show goes from the tracker thread to the UI thread, so this polls up to 500 rounds
        // until the view reports itself showing.
        for (int i = 0; i < 500 && (tracker.getInterstitial() == null || !tracker.getInterstitial().isShowing()); i++) {
            idle();
            Thread.sleep(10);
        }
        View ad = tracker.getInterstitial();
        assertTrue(ad.isShown());
        return ad;
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        tracker.showInterstitial(activity);
        View ad = shownAd();
        tracker.dismissInterstitial();
        assertNull(tracker.getInterstitial());
        assertNull(ad.getParent());

        tracker.showInterstitial(activity);
        ad = shownAd();
        // Back closes the shown ad and returns true; with no ad left it returns false.
        assertTrue(tracker.onBackPressed());
        assertNull(ad.getParent());
        assertFalse(tracker.onBackPressed());
    }

    @Test
    public void stopSessionFromTheGameThreadClosesTheAd() throws Exception {
        init();
        tracker.startSession(activity);
        batch();
        tracker.showInterstitial(activity);
        View ad = shownAd();
        final Throwable[] thrown = new Throwable[1];
        // stopSession called from a thread other than the UI thread must not throw; the ad it
        // closes is expected to leave its parent only once the main looper has run.
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tracker.stopSession();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        game.start();
        game.join();
        assertNull(thrown[0]);
        event(batch(), "session_end");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ad.getParent());
    }

    @Test
    public void dispatcherIsKeptWhileABatchIsInFlight() throws Exception {
        init();
        final List<StoredEvent[]> sent = new ArrayList<StoredEvent[]>();
        final TrackerListener[] callbacks = new TrackerListener[1];
        // A dispatcher that keeps each batch and never answers, so the test decides when the
        // dispatch finishes.
        NetworkDispatcher holding = new NetworkDispatcher() {
            @Override
            public void setCallbacks(TrackerListener listener) {
                callbacks[0] = listener;
            }

            @Override
            public void dispatch(StoredEvent[] events) {
                sent.add(events);
            }

            @Override
            public void release() {
            }
        };
        // Swapping the dispatcher is allowed while idle and refused while a batch is in flight.
        assertTrue(tracker.setDispatcher(holding));
        tracker.logEvent("held", null);
        tracker.forceSend(false);
        idle();
        assertEquals(1, sent.size());
        assertFalse(tracker.setDispatcher(holding));

        // Reporting the flushed id and then the finish, in the order DefaultNetworkDispatcher
        // uses, deletes the row and lets a new dispatcher be set again.
        callbacks[0].onEventsFlushed(new int[] {sent.get(0)[0].id});
        callbacks[0].onInitialized();
        idle();
        assertEquals(0, tracker.mPersistEventStore.count());
        assertTrue(tracker.setDispatcher(holding));

        final Thread[] ran = new Thread[1];
        // After init the runnable is accepted and runs on the tracker looper's thread.
        assertTrue(tracker.runOnServiceTrackerThread(new Runnable() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
            }
        }));
        idle();
        assertSame(tracker.mSdkCoreHandler.getLooper().getThread(), ran[0]);
    }

    @Test
    public void sdkCoreConfigAndDeviceIds() {
        // With empty parameters the device is not rooted, a user agent is found, and with
        // telephony present but no phone-state permission the device id comes back null.
        SdkCore.initialize(app, new TreeMap<String, String>());
        assertFalse(DeviceIds.isRooted());
        assertNotNull(SdkCore.getInstance().getUserAgent());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNull(DeviceIds.getDeviceId());

        // For customKey the value stored in preferences wins over the passed one, while
        // enableFakeRootedDevice takes effect from the parameters.
        app.getSharedPreferences("l_shared_prefs", Context.MODE_PRIVATE).edit()
                .putString("customKey", "stored").commit();
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("enableFakeRootedDevice", "true");
        params.put("customKey", "given");
        SdkCore.initialize(app, params);
        assertTrue(DeviceIds.isRooted());
        assertEquals("stored", AppConfig.get("customKey"));
    }
}
