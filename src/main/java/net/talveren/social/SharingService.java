/*
 * Builds and launches Android intents that hand text to Twitter, Facebook, LINE or Google+, open
 * URLs or the Play Store page, and copy text to the clipboard. All methods are static and share
 * one cached Activity: init sets it, and otherwise getActivity fills it once by reflection from
 * Unity's UnityPlayer.currentActivity. Google+ sharing also needs a PlusClient passed in through
 * setGooglePlusClient. canShare and share map a SERVICE_ constant to a per-service intent builder,
 * then isIntentAvailable checks that some activity can handle the intent before share starts it.
 */
package net.talveren.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

/**
 *  外部アプリケーションへのデータ連携のサービス群を提供するクラス。
 *  現在は Twitter / Facebook / Line / Google+ を対応させている。
 */
public class SharingService {

	/**
	 * Service codes accepted by canShare and share; any other value yields no intent, so canShare
	 * returns false and share does nothing.
	 */
	public static final int SERVICE_TWITTER = 1;
	public static final int SERVICE_FACEBOOK = 2;
	public static final int SERVICE_LINE = 3;
	public static final int SERVICE_GOOGLEPLUS = 4;

	private static final String TAG = "SharingService:";

	/**
	 * Read by canShare and getIntentGooglePlus; Google+ is offered only while this client is set
	 * and connected.
	 */
	private static PlusClient plusClient = null;
	public static void setGooglePlusClient(PlusClient client)
	{
		plusClient = client;
	}

	private static ConnectionResult connectionResult = null;
	private static int requestCode;
	public static void setGooglePlusConnectionResult(ConnectionResult result, int code)
	{
		connectionResult = result;
		requestCode = code;
	}

	/**
	 * Shared target for every package query and activity launch; once set, getActivity returns it
	 * without using reflection.
	 */
	private static Activity activity = null;

	public static void init(Activity act)
	{
		activity = act;
	}

	/**
	 * アクティビティを取得する。
	 * 未設定の場合はリフレクションで UnityPlayer.currentActivity から取得する。
	 * @return activity
	 */
	private static Activity getActivity () {
		// Reflection runs only while the cache is empty; on any of the three failures it logs and
		// leaves the cache null, so the next call tries again.
		if ( activity == null) {
			try {
				Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
				Field field = cls.getDeclaredField("currentActivity");
				field.setAccessible(true);
				// Passing null to field.get reads a static field, so no UnityPlayer instance is
				// needed.
				activity = (Activity)field.get(null);
			}
			catch(ClassNotFoundException e) {
				Log.e(TAG,"activity not found (class not found).");
			}
			catch(NoSuchFieldException e) {
				Log.e(TAG,"activity not found (field not found).");
			}
			catch(IllegalAccessException e) {
				Log.e(TAG,"activity not found (illegal access).");
			}
		}
		return activity;
	}


	// URLとして使える文字列に変換する。
	private static String urlEncode ( String s ) {
		try {
			// A space becomes '+' and reserved characters become %XX escapes, so 'a b&c' gives
			// 'a+b%26c'; UTF-8 is always supported on Java platforms, so the catch is not expected
			// to run.
			return URLEncoder.encode(s,"UTF-8");
		}
		catch( UnsupportedEncodingException e ) {
			throw new RuntimeException( "URLEncoder.encode() failed for " + s );
		}
	}


	// Intentが利用可能かどうか判断する。
	private static boolean isIntentAvailable( Intent intent ) {
		boolean result = false;
		if (intent != null)
		{
			PackageManager mgr = getActivity().getPackageManager();
			// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the set that
			// startActivity can resolve; a null intent counts as unavailable without any query.
			List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			result = (list.size() > 0);
		}
		return result;
	}

	/**
	 * twitterを起動するためのインテントを生成する。
	 * @param text
	 * @return
	 */
	private static Intent getIntentTwitter( String text ) {
		Intent intent;
		String URLTWITTER = "https://twitter.com/intent/tweet?text=%s";
		// The text is URL-encoded before it goes into the query, so characters such as '&' or '#'
		// cannot end the text parameter early.
		String url = String.format(URLTWITTER,urlEncode(text));
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// Pins the intent to a handler whose package starts with com.twitter; if several match,
		// the last one wins, and if none match, the intent stays open to any app that can view the
		// URL.
		for(ResolveInfo info : list) {
			String packageName = info.activityInfo.packageName;
			if(packageName.toLowerCase().startsWith("com.twitter")) {
				intent.setPackage(packageName);
			}
		}
		return intent;
	}

	/**
	 * facebookを起動するインテントを生成する。
	 * @param text
	 * @return
	 */
	private static Intent getIntentFacebook( String text ) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,text);
		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		for(ResolveInfo info: list){
			// Matches on the activity class name, not the package; the first match gets an
			// explicit component and is returned, and when none match, null makes canShare return
			// false and share do nothing.
			if (info.activityInfo.name.contains("facebook")){
				ActivityInfo activityInfo = info.activityInfo;
				ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName,activityInfo.name);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(name);
				return intent;
			}
		}
		return null;
	}


	/**
	 * Google+を起動するインテントを生成する。
	 * @param text
	 * @return
	 */
	private static Intent getIntentGooglePlus( String text ) {
		// Reads the activity field directly rather than through getActivity, so it needs init or
		// an earlier getActivity call that filled the cache; otherwise it returns null.
		if( activity != null && plusClient != null && plusClient.isConnected()){
			return new PlusShare.Builder(activity, plusClient)
				.setType("text/plain")
				.setText(text)
				.getIntent();
		}
		return null;
	}


	/**
	 * LINEを起動するインテントを生成する。
	 * ＠return
	 */
	private static Intent getIntentLine( String text ) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// TODO: textをことさらにエンコードする必要はないですか。
		intent.setData(Uri.parse( "line://msg/text/" + text));
		return intent;
	}


	public static boolean canShare( int sType ) {
		// An empty text is enough here, because only whether some activity resolves the intent
		// matters.
		String text = "";
		Intent intent;
		switch( sType ) {
		case SERVICE_TWITTER:
			intent = getIntentTwitter( text );
			break;
		case SERVICE_FACEBOOK:
			intent = getIntentFacebook( text );
			break;
		case SERVICE_LINE:
			intent = getIntentLine( text );
			break;
		case SERVICE_GOOGLEPLUS:
			// Google+ availability is the client's connection state alone; with activity or client
			// unset, control falls through to default and the result is false.
			if( activity != null && plusClient != null) {
				return plusClient.isConnected();
			}
		default:
			intent = null; // intentとしては利用不可
		}
		return isIntentAvailable( intent );
	}


	/**
	 * 指定したサービスへ共有をする
	 * @param sType サービス種別
	 * @param text
	 */
	public static void share( int sType, String text ) {
		if( text == null ) {
			text = "";
		}
		Intent intent;
		switch(sType) {
		case SERVICE_TWITTER:
			intent = getIntentTwitter( text );
			break;
		case SERVICE_FACEBOOK:
			intent = getIntentFacebook( text );
			break;
		case SERVICE_LINE:
			intent = getIntentLine( text );
			break;
		case SERVICE_GOOGLEPLUS:
			intent = getIntentGooglePlus( text );
			break;
		default:
			intent = null; // intentとしては利用不可
			break;
		}

		// 形式にあった共有の仕方をする。
		if( isIntentAvailable(intent) ) {
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Google Playのアプリケーションページを開く。
	 * GooglePlayのインストールされていない端末ではブラウザ上のページとなる。
	 */
	public static void openPlayStore() {
		Activity context = getActivity();
		String appPackageName = context.getPackageName();
		// The market: scheme opens the Play Store app; when no app handles it, startActivity
		// throws ActivityNotFoundException and the web page URL is opened instead.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ appPackageName)));
		}
	}


	/**
	 * 指定したURLが開かれるかどうか判断する。
	 * @param url
	 * @return
	 */
	public static boolean canOpenUrl(String url) {
		// Checks only that some activity can resolve the URL; the URL itself is not fetched or
		// validated.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return isIntentAvailable( intent ); // Intentが利用可能かどうか
	}

	/**
	 * 指定したURLを開く。
	 * @param url
	 */
	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (isIntentAvailable(intent)){ // 利用可能かどうかチェックする
			getActivity().startActivity(intent);
		}
	}

	/**
	 * テキストデータをクリップボードに記憶する。
	 * @param text
	 */
	public static void copyToClipboard(final String text) {
		if(text != null) {
			final Activity activity = getActivity();
			// The clipboard is set on the UI thread, so callers on other threads can use this
			// method; a null text does nothing.
			activity.runOnUiThread( new Runnable(){
				@Override
				public void run(){
					ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("simple text", text);
					cm.setPrimaryClip(clipData);
				}
			});

		}
	}


}
