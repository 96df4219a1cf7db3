/*
 * Posts a status-bar notification when a broadcast arrives, built from its int extra
 * notification_id and string extra message, but only while the app's process is not in the
 * foreground. The title and small icon come from the app's own label and icon. Tapping the
 * notification brings SusanooActivity to the front and removes the notification.
 */
package net.torbetec.tenmega;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver 
{
	private static final String TAG = SusanooActivity.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(!isAppRunningInForeground(context)) {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info;
			// If the package lookup fails, these defaults stay in place: an empty title and icon
			// id 0.
			String appName = "";
			int drawableIconId = 0;
			try {
				info = pm.getApplicationInfo(context.getPackageName(),0);
				drawableIconId = info.icon;
				appName = pm.getApplicationLabel(info).toString();
			} catch (PackageManager.NameNotFoundException e) {
				//nop
			}

			// A missing id becomes 0, and a later broadcast with the same id replaces the
			// notification already shown under that id.
			int notificationId = intent.getIntExtra("notification_id", 0);
			String message = intent.getStringExtra("message");

			//アプリケーションを開く
			Intent notificationIntent = new Intent(context, SusanooActivity.class);
			// REORDER_TO_FRONT reuses an existing SusanooActivity instead of stacking a new one;
			// request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent, which is refreshed each time.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			// 通知のタイトル
			builder.setContentTitle(appName);
			// 通知メッセージ
			builder.setContentText(message);
			// 通知アイコンを設定
			builder.setSmallIcon(drawableIconId);
			// 通知時にステータスバーに表示されるテキストを設定
			builder.setTicker(message);
			// 通知をタップしたら消える
			builder.setAutoCancel(true);
			// deafultの通知方法(バイブレーション、着信音、LED)
			builder.setDefaults(Notification.DEFAULT_ALL);
			// 通知をタップしたら起動するアクティビティ
			builder.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			//第1引数はnotification ID アプリ内でユニークであればなんらかまわない
			notificationManager.notify(notificationId, builder.build());
		}
	}

	/**
	 * アプリがフォアグランドか否か
	 * @param context
	 * @return フォアグランド時はtrue そうでないときはfalse
	 */
	public boolean isAppRunningInForeground(Context context) {
		// Scans the running processes for one whose name equals the package name, ignoring case,
		// and returns true only if its importance is IMPORTANCE_FOREGROUND; a background process,
		// or no match, gives false.
		boolean ret = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appInfo : am.getRunningAppProcesses()) {
			//自アプリのプロセスを見つける
			if (appInfo.processName.equalsIgnoreCase(context.getPackageName())) {
				//自アプリがフォアグランドにある。
				if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Writes the name, importance and reason code of one process as a single error-level log
	 * entry.
	 */
	private void logProcessInfo(ActivityManager.RunningAppProcessInfo appInfo) {

		StringBuilder tmp = new StringBuilder();

		tmp.append("processName : " + appInfo.processName + "\n");
		tmp.append("importance : " + appInfo.importance + "\n");
		tmp.append("reason : " + appInfo.importanceReasonCode + "\n");
		tmp.append("------\n");
		Log.e(TAG, tmp.toString());
	}
}
