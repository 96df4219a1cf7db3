/*
 * Tests the static SharingService against Robolectric's fake package manager. install registers a
 * fake activity with an intent filter so that intents resolve the way they would to an installed
 * app, and started pops the next intent the activity launched. Because SharingService keeps its
 * activity and Google+ client statically, setUp re-initializes both before every test.
 */
package net.talveren.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

import net.torbetec.tenmega.SusanooActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SharingServiceTest {
	private SusanooActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SusanooActivity.class).setup().get();
		SharingService.init(activity);
		// Clears a client that a previous test may have left connected.
		SharingService.setGooglePlusClient(null);
	}

	/** Installs an activity of the package that takes this action, with the scheme or type given. */
	private void install(String pkg, String cls, String action, String scheme, String type) throws Exception {
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		ComponentName component = new ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// Android only resolves implicit startActivity intents to filters that carry
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Robolectric, unlike a device, matches the categories of an explicit intent too
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// A null scheme or type leaves that part out. For example, Twitter is matched by the https
		// scheme and Facebook by the type text/plain.
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		if (type != null) {
			filter.addDataType(type);
		}
		pm.addIntentFilterForActivity(component, filter);
	}

	private Intent started() {
		// Consumes the recorded intent, and returns null when nothing was started; tests use that
		// null to prove no launch happened.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void canShareNeedsTheAppOrAConnectedClient() throws Exception {
		// With nothing installed, all types 1 to 5 are unavailable. Google+ still needs its client
		// connected even once one is set.
		for (int type = 1; type <= 5; type++) {
			assertFalse(SharingService.canShare(type));
		}
		install("com.twitter.android", "com.twitter.PostActivity", Intent.ACTION_VIEW, "https", null);
		install("com.facebook.katana", "com.facebook.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
		install("jp.naver.line.android", "jp.naver.line.Launcher", Intent.ACTION_VIEW, "line", null);
		PlusClient client = new PlusClient();
		SharingService.setGooglePlusClient(client);
		assertFalse(SharingService.canShare(SharingService.SERVICE_GOOGLEPLUS));
		client.connect();
		// Types 1 to 4 become shareable, while 5 stays false with no matching app.
		for (int type = 1; type <= 4; type++) {
			assertTrue(SharingService.canShare(type));
		}
		assertFalse(SharingService.canShare(5));
	}

	@Test
	public void shareStartsTheMatchingApp() throws Exception {
		install("com.twitter.android", "com.twitter.PostActivity", Intent.ACTION_VIEW, "https", null);
		install("com.facebook.katana", "com.facebook.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
		install("jp.naver.line.android", "jp.naver.line.Launcher", Intent.ACTION_VIEW, "line", null);
		install(PlusShare.PACKAGE, "com.google.plus.ShareActivity", Intent.ACTION_SEND, null, "text/plain");
		PlusClient client = new PlusClient();
		client.connect();
		SharingService.setGooglePlusClient(client);

		// The text is URL-encoded into the tweet link: the space becomes "+" and "&" becomes
		// "%26".
		SharingService.share(SharingService.SERVICE_TWITTER, "a b&c");
		Intent twitter = started();
		assertEquals("https://twitter.com/intent/tweet?text=a+b%26c", twitter.getDataString());
		assertEquals("com.twitter.android", twitter.getPackage());

		SharingService.share(SharingService.SERVICE_FACEBOOK, "hello");
		Intent facebook = started();
		assertEquals("com.facebook.ShareActivity", facebook.getComponent().getClassName());
		assertEquals("hello", facebook.getStringExtra(Intent.EXTRA_TEXT));

		SharingService.share(SharingService.SERVICE_LINE, null);
		assertEquals("line://msg/text/", started().getDataString());

		SharingService.share(SharingService.SERVICE_GOOGLEPLUS, "plus");
		Intent plus = started();
		assertEquals(PlusShare.PACKAGE, plus.getPackage());
		assertEquals("plus", plus.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// An unknown service type starts nothing.
		SharingService.share(9, "nothing");
		assertNull(started());
	}

	@Test
	public void playStoreFallsBackToTheWebPage() throws Exception {
		// Makes startActivity fail when no activity resolves. Since no market handler is installed
		// yet, openPlayStore has to fall back to the http page.
		shadowOf(activity.getApplication()).checkActivities(true);
		install("com.browser", "com.browser.Main", Intent.ACTION_VIEW, "http", null);
		SharingService.openPlayStore();
		assertEquals("http://play.google.com/store/apps/details?id=net.torbetec.susanoo", started().getDataString());

		// Once a market handler exists, the market URI is preferred over the web page.
		install("com.android.vending", "com.android.vending.Store", Intent.ACTION_VIEW, "market", null);
		SharingService.openPlayStore();
		assertEquals("market://details?id=net.torbetec.susanoo", started().getDataString());
	}

	@Test
	public void urlOpensOnlyWithAHandler() throws Exception {
		// With no handler, canOpenUrl is false and openUrl starts nothing instead of failing.
		assertFalse(SharingService.canOpenUrl("http://example.com/"));
		SharingService.openUrl("http://example.com/");
		assertNull(started());

		install("com.browser", "com.browser.Main", Intent.ACTION_VIEW, "http", null);
		assertTrue(SharingService.canOpenUrl("http://example.com/"));
		SharingService.openUrl("http://example.com/");
		assertEquals(Uri.parse("http://example.com/"), started().getData());
	}

	@Test
	public void copyToClipboardIgnoresNull() {
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		SharingService.copyToClipboard("invite code 42");
		// A null copy is ignored, so the earlier text stays as the primary clip.
		SharingService.copyToClipboard(null);
		assertEquals("invite code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void activityComesFromUnityWithoutInit() throws Exception {
		SharingService.init(null);
		install("jp.naver.line.android", "jp.naver.line.Launcher", Intent.ACTION_VIEW, "line", null);
		SharingService.share(SharingService.SERVICE_LINE, "hi");
		assertEquals("line://msg/text/hi", started().getDataString());
	}
}
