/*
 * Drives the game activity through one scripted run under Robolectric and prints what each plugin
 * produced: a share intent and clipboard text, a session batch received by a local tracking
 * server, a balance reply logged under the "Unity" tag, and a notification posted by the local
 * notification receiver. All steps share one Application and one set-up activity. The tracker must
 * finish its queued initialize work before ConfigStore is pointed at the local server and the
 * session is started. The process list is set to show the app in the background before the
 * notification broadcast is sent.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.android.tracker.util.ConfigStore;
import net.talveren.gamelib.ggllibraryunity.UnityPluginPayment;
import net.talveren.social.SharingService;
import net.torbetec.tenmega.LocalNotificationReceiver;
import net.torbetec.tenmega.SusanooActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.TrackingServer;

/**
 * Starts the app under Robolectric and plays the Unity side: sharing, tracking, payment, and a
 * local notification. Run: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the plugins get a live
        // Activity to start intents from and to show on.
        SusanooActivity activity = Robolectric.buildActivity(SusanooActivity.class).setup().get();
        System.out.println("started: " + activity.getComponentName().getClassName());

        // an installed LINE app
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.Launcher");
        // Registers a launcher activity whose filter answers VIEW intents with the "line" scheme,
        // so the package manager can resolve such an intent when the share call below starts one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("line");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(line, filter);
        SharingService.share(SharingService.SERVICE_LINE, "Come and play!");
        // getNextStartedActivity returns null when nothing was started, so the print below throws
        // if the share started no activity.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        System.out.println("LINE intent: " + shared.getAction() + " " + shared.getDataString());
        SharingService.copyToClipboard("Come and play!");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        // A new local server; its URL suffix is handed to ConfigStore.configure below so the
        // tracker posts to it.
        TrackingServer server = new TrackingServer();
        GreeServiceTracker tracker = GreeServiceTracker.getInstance();
        tracker.initialize(app, "example-consumer-key");
        // The tracker thread runs queued work in order, so once this runnable counts down,
        // anything initialize queued ahead of it has run; the ten-second await gives up without
        // failing.
        final CountDownLatch initialized = new CountDownLatch(1);
        tracker.runOnServiceTrackerThread(new Runnable() {
            @Override
            public void run() {
                initialized.countDown();
            }
        });
        initialized.await(10, TimeUnit.SECONDS);
        ConfigStore.configure("true", server.getUrlSuffix());
        tracker.startSession(activity);
        System.out.println("session batch: " + server.takeBatch(10000));
        server.stop();

        UnityPluginPayment payment = UnityPluginPayment.instance();
        payment.initializePayment(activity, "https://payment.invalid/", "example-game-key", new HashMap<String, String>());
        // Clearing the log first makes entry 0 under the "Unity" tag the first message logged
        // after the balance query; get(0) throws if nothing was logged under that tag.
        ShadowLog.clear();
        payment.queryBalance(-1);
        System.out.println("Unity got: " + ShadowLog.getLogsForTag("Unity").get(0).msg);

        // Lists the app's own process at background importance in the ActivityManager shadow, so a
        // foreground check made through the running processes sees the app in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = app.getPackageName();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        // An explicit intent to the receiver; notification id 1 is the id the posted notification
        // is read back under below.
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class)
                .putExtra("notification_id", 1).putExtra("message", "Your stamina is full"));
        // Robolectric delivers the broadcast through the main looper, so it must be idled before
        // the receiver has run and posted anything.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null when nothing was posted under id 1, and the shadow calls in
        // the print would then fail.
        Notification posted = shadowOf(nm).getNotification(1);
        System.out.println("notification: " + shadowOf(posted).getContentTitle() + " / " + shadowOf(posted).getContentText());
    }
}
