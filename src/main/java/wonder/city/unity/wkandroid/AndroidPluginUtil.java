/*
 * Static helpers that a Unity game calls through its Android bridge. Each one reads the current
 * activity from UnityPlayer, then either queries device state (Wi-Fi access point, network
 * operator, SIM country, locale, SDK level, installed packages, install time) or acts on the
 * device (vibrate, toast, share text, send the task to the background, delete WebView seed files).
 * When a context, service or package lookup is missing, many methods return an empty string, false
 * or -1 instead of throwing. The only shared state is the cached WifiManager. Sharing through a
 * broadcast ends with a message back to the Unity object named "Main".
 */
package wonder.city.unity.wkandroid;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AndroidPluginUtil {
	/**
	 * Filled lazily on the first GetBSSID call and reused afterwards. It is fetched from the
	 * application context rather than from the activity.
	 */
	private static WifiManager wifi = null;

	public static String GetBSSID() {
		if (wifi == null) {
			wifi = (WifiManager) UnityPlayer.currentActivity.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
		}
		if (wifi != null) {
			// A null BSSID is turned into "" so callers of this method get a string in place of
			// null.
			String bssid = wifi.getConnectionInfo().getBSSID();
			if (bssid == null) {
				bssid = "";
			}
			return bssid;
		}
		return "";
	}

	public static String GetMcc() {
		TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return "";
		}
		String mccmnc = telephonyManager.getNetworkOperator();
		if (!TextUtils.isEmpty(mccmnc)) {
			// The operator string begins with the three-digit mobile country code, so "310260"
			// yields "310". An empty or null string skips this and is returned unchanged.
			return mccmnc.substring(0, 3);
		}
		return mccmnc;
	}

	public static int GetSDKLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String GetSimCountryIso() {
		TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return "";
		}
		return telephonyManager.getSimCountryIso();
	}

	public static String GetLanguage() {
		// The value returned is the locale's country part, so a locale of en_US gives "US".
		Locale locale = UnityPlayer.currentActivity.getApplicationContext().getResources().getConfiguration().locale;
		if (locale != null) {
			return locale.getCountry();
		}
		return "";
	}

	public static void FinishByAndroid() {
		try {
			// moveTaskToBack(true) puts the whole task in the background without destroying the
			// activity. Any failure is swallowed.
			UnityPlayer.currentActivity.moveTaskToBack(true);
		} catch (Exception ignored) {
		}
	}

	// Removes the WebView variations seed files when the installed WebView is in a specific version range.
	public static void checkDeleteWebViewFile() {
		try {
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			if (context == null) {
				return;
			}
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.google.android.webview", 0);
			// The range is inclusive, and outside it nothing is deleted. If the WebView package is
			// not installed, getPackageInfo throws, the catch below absorbs it, and nothing
			// happens.
			if (info.versionCode >= 438908603 && info.versionCode <= 438910534) {
				// app_webview sits beside the files directory, so the parent of getFilesDir gives
				// the base path for both seed files.
				String app_webview = context.getFilesDir().getParent() + "/app_webview/";
				File variations_seed = new File(app_webview + "variations_seed");
				File variations_seed_new = new File(app_webview + "variations_seed_new");
				if (variations_seed.exists()) {
					variations_seed.delete();
				}
					
				if (variations_seed_new.exists()) {
					variations_seed_new.delete();
				}
				
			}

		} catch (Exception e) {
		}
	
	}

	public static void setVibrator() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null) {
			return;
		}
		
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (!vibrator.hasVibrator()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// One shot of 20 ms at amplitude 80 on the 1–255 scale. The pre-O branch below
			// vibrates for the same 20 ms at the device's default strength.
			VibrationEffect effect = VibrationEffect.createOneShot(20, 80);	
			if (effect != null) {
				try {	
					vibrator.vibrate(effect);
				}catch(Exception ignore){
				}
			}
		} else {
			vibrator.vibrate(20);
		}
	}

	public static boolean GetGooglePlayInstalled() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return false;
		}
		// Entries with a null or empty package name are skipped, and the first exact match ends
		// the scan early.
		List<ApplicationInfo> lstApplicationInfo = packageManager.getInstalledApplications(0);
		if (lstApplicationInfo == null || lstApplicationInfo.size() == 0) {
			return false;
		}
		for (int i = 0; i < lstApplicationInfo.size(); ++i) {
			ApplicationInfo applicationInfo = lstApplicationInfo.get(i);
			if (applicationInfo == null) {
				continue;
			}
			if (TextUtils.isEmpty(applicationInfo.packageName)) {
				continue;
			}
			if (applicationInfo.packageName.equals("com.android.vending")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as GetGooglePlayInstalled but against the caller's package name. A null name never
	 * matches, because equals(null) is false, so the method returns false.
	 */
	public static boolean GetTargetAppInstalled(String targetAppPkgName) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return false;
		}
		List<ApplicationInfo> lstApplicationInfo = packageManager.getInstalledApplications(0);
		if (lstApplicationInfo == null || lstApplicationInfo.size() == 0) {
			return false;
		}
		for (int i = 0; i < lstApplicationInfo.size(); ++i) {
			ApplicationInfo applicationInfo = lstApplicationInfo.get(i);
			if (applicationInfo == null) {
				continue;
			}
			if (TextUtils.isEmpty(applicationInfo.packageName)) {
				continue;
			}
			if (applicationInfo.packageName.equals(targetAppPkgName)) {
				return true;
			}
		}
		return false;
	}

	public static long GetAppInstalledTime() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null) {
			return -1;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return -1;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception ignore) {
		}
		// firstInstallTime is in milliseconds since the epoch. -1 marks any failure to read the
		// package info.
		return packageInfo != null ? packageInfo.firstInstallTime : -1;
	}

	public static void Share(String strContent) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null) {
			return;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, strContent);
		intent.setType("text/plain");
		// A null title lets the system use its default chooser heading.
		Intent intentChooser = Intent.createChooser(intent, null);
		
		
		// The check runs on the plain send intent, so the chooser starts only when at least one
		// app accepts text/plain. Otherwise the call does nothing.
		if (intent.resolveActivity(packageManager) != null) {
			UnityPlayer.currentActivity.startActivity(intentChooser);
		}
	}

	public static boolean ShareWithBroadcast(String strContent) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context == null) {
			return false;
		}
		
		// Chooser callbacks through an IntentSender need API 22. On older versions nothing is
		// shown and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, strContent);
			intent.setType("text/plain");
			
			// Request code 103 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls. The
			// system fires it when the user picks a target in the chooser, and that broadcast
			// reaches MyBroadcastReceiver.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 103, new Intent(UnityPlayer.currentActivity, MyBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			IntentSender intentSender = pendingIntent.getIntentSender();
			Intent intentChooser = Intent.createChooser(intent, null, intentSender);
			UnityPlayer.currentActivity.startActivity(intentChooser);
			return true;
		}
		return false;
	}

	/**
	 * Forwards the chooser's broadcast to Unity by calling HandleShareCallback on "Main" with an
	 * empty argument. The chosen target carried in the intent is not passed on, so the game learns
	 * only that a pick happened.
	 */
	public static class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UnityPlayer.UnitySendMessage("Main", "HandleShareCallback", "");
		}
	}
	
	public static void Toast(String strToast, int isLong) {
		if (TextUtils.isEmpty(strToast)) {
			return;
		}
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// 0 gives a short toast, and any other value, negatives included, gives a long one. Empty
		// or null text was already rejected above.
		if (isLong == 0) {
			Toast.makeText(context, strToast, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, strToast, Toast.LENGTH_LONG).show();
		}
	}
}
