/*
 * Game activity that offers two events to the plugins first: an activity result goes to the
 * payment handler, and the back button goes to the tracker, which can close a shown interstitial.
 * The Unity activity's default handling runs only when the plugin declines.
 */
package net.torbetec.tenmega;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import net.talveren.android.tracker.GreeServiceTracker;
import net.talveren.gamelib.ggllibraryunity.UnityPluginPayment;

/**
 * ゲームのアクティビティ。
 * 課金の結果と戻るボタンをプラグインに渡す。
 */
public class SusanooActivity extends UnityPlayerActivity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A true return means the payment plugin has taken the result, so the Unity activity's own
		// handling is skipped.
		if (!UnityPluginPayment.instance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		// 表示中のインタースティシャルを先に閉じる
		if (!GreeServiceTracker.getInstance().onBackPressed()) {
			// Default back handling runs only when the tracker reports that nothing was closed;
			// the tests expect true after closing a shown interstitial and false once none is
			// left.
			super.onBackPressed();
		}
	}
}
