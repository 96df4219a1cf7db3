/*
 * Checks the app's Android wiring. SusanooActivity registers itself as
 * UnityPlayer.currentActivity, lets a showing interstitial take the back press, and hands purchase
 * results to the payment bridge. LocalNotificationReceiver posts a notification only when the
 * process runs in the background, and a new message with the same id replaces the old one. The
 * manifest's C2D_MESSAGE permission is signature-protected.
 */
package net.torbetec.tenmega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.gamelib.ggllibraryunity.UnityPluginPayment;
import net.talveren.gamelib.payment.shop.Shop;
import net.torbetec.susanoo.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void activityStartsAndForwardsBackPressAndResults() throws Exception {
		SusanooActivity activity = Robolectric.buildActivity(SusanooActivity.class).setup().get();
		assertSame(activity, UnityPlayer.currentActivity);

		// a showing interstitial takes the back press
		GreeServiceTracker.getInstance().showInterstitial(activity);
		// Polls up to 50 times at 20 ms each, about one second in total, idling the main looper
		// each time so that work posted to it can produce the interstitial.
		for (int i = 0; i < 50 && GreeServiceTracker.getInstance().getInterstitial() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One further idle runs any work still posted after the interstitial view exists, before
		// isShown is checked.
		shadowOf(Looper.getMainLooper()).idle();
		View ad = GreeServiceTracker.getInstance().getInterstitial();
		assertTrue(ad.isShown());
		// The first back press only hides the ad. The second finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertFalse(ad.isShown());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// a cancelled purchase screen reaches the payment bridge, which reports it as a fault
		ShadowLog.clear();
		// The cancelled result reaches the bridge returned by instance(), so its fault report
		// carries "Purchase canceled".
		activity.onActivityResult(Shop.REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);
		UnityPluginPayment.instance().queryFaultReport();
		assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains("Purchase canceled"));
	}

	private Notification receive(int id, String message) {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver reads the id and the text from the intent extras "notification_id" and
		// "message".
		new LocalNotificationReceiver().onReceive(app,
				new Intent().putExtra("notification_id", id).putExtra("message", message));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing was posted under that id.
		return shadowOf(nm).getNotification(id);
	}

	private void setImportance(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		// Reports a single running process, this app's, with the given importance. The receiver's
		// background check is based on that value.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = app.getPackageName();
		info.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	@Test
	public void receiverPostsOnlyInBackgroundAndReplacesById() {
		Application app = RuntimeEnvironment.getApplication();
		// No process is set to background yet, and nothing is posted.
		assertNull(receive(7, "in the foreground"));

		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		Notification n = receive(7, "stamina is full");
		assertEquals("Susanoo", shadowOf(n).getContentTitle().toString());
		assertEquals("stamina is full", shadowOf(n).getContentText().toString());
		assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SusanooActivity.class.getName(), open.getComponent().getClassName());

		// Reposting with the same id 7 replaces the notification: the manager still holds one, now
		// with the text "again".
		receive(7, "again");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("again", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString());
	}

	@Test
	public void c2dMessageIsThePermissionTheManifestDeclares() throws Exception {
		PermissionInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		// Masks off the flag bits so that only the base protection level is compared.
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE);
	}
}
