/*
 * Exercises AndroidPluginUtil's static entry points inside a Robolectric activity, using shadows
 * to seed the device state each one reads (Wi-Fi, telephony, installed packages, resolvable
 * intents) and to observe what it produces (vibration, toasts, started choosers, task movement).
 * setUp must run first because the plug-in finds its activity through UnityPlayer.currentActivity.
 * Share callbacks are observed through the text the UnityPlayer stub prints to System.out.
 */
package wonder.city.unity.wkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		// Each test gets a fresh activity, so packages, resolve infos and started intents
		// registered by one test never leak into the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	/**
	 * The long versionCode is cast to int, which holds for every value these tests pass since all
	 * stay below Integer.MAX_VALUE.
	 */
	private void install(String packageName, long versionCode, long firstInstallTime) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = (int) versionCode;
		info.firstInstallTime = firstInstallTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private Intent startedChooserText(String text) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the shared text is read from
		// that inner intent rather than from the chooser.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
		return chooser;
	}

	@Test
	public void getBSSID() {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("01:23:45:67:89:ab");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("01:23:45:67:89:ab", AndroidPluginUtil.GetBSSID());
		// A null BSSID must come back as an empty string, not null.
		shadowOf(info).setBSSID(null);
		assertEquals("", AndroidPluginUtil.GetBSSID());
	}

	@Test
	public void getMcc() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperator("46001");
		assertEquals("460", AndroidPluginUtil.GetMcc());
		// An empty operator string must yield "" rather than failing, while "46001" yields its
		// first three characters, "460".
		shadowOf(telephony).setNetworkOperator("");
		assertEquals("", AndroidPluginUtil.GetMcc());
	}

	@Test
	public void getSimCountryIso() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("fr");
		assertEquals("fr", AndroidPluginUtil.GetSimCountryIso());
	}

	@Test
	public void getSDKLevel() {
		// Passes only while Robolectric runs this test at API level 35; no @Config here pins the
		// level, so it follows the runner's configured SDK.
		assertEquals(35, AndroidPluginUtil.GetSDKLevel());
	}

	@Test
	@Config(qualifiers = "de-rAT")
	public void getLanguageGivesTheLocaleCountry() {
		// With qualifiers de-rAT the expected value is the country part "AT", not the language
		// "de".
		assertEquals("AT", AndroidPluginUtil.GetLanguage());
	}

	@Test
	public void finishByAndroid() {
		AndroidPluginUtil.FinishByAndroid();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		// The plug-in moves the task to the back instead of finishing the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void setVibrator() {
		AndroidPluginUtil.setVibrator();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void checkDeleteWebViewFile() throws Exception {
		File dir = new File(activity.getFilesDir().getParent(), "app_webview");
		File seed = new File(dir, "variations_seed");
		File seedNew = new File(dir, "variations_seed_new");
		dir.mkdirs();
		// A zero entry installs nothing, checking the no-WebView case; the others probe both
		// inclusive bounds 438908603 and 438910534 and one value on each side. Installing the same
		// package again replaces its version code.
		long[] versions = {0, 438910535, 438908603, 438910534};
		for (long version : versions) {
			// Both files are recreated every round because an in-range round deletes them.
			seed.createNewFile();
			seedNew.createNewFile();
			if (version != 0) {
				install("com.google.android.webview", version, 0);
			}
			AndroidPluginUtil.checkDeleteWebViewFile();
			boolean inRange = version >= 438908603 && version <= 438910534;
			// Files must be deleted exactly when the installed version lies in the inclusive
			// range, and kept otherwise, including when no WebView package exists.
			assertEquals("version " + version, !inRange, seed.exists());
			assertEquals("version " + version, !inRange, seedNew.exists());
		}
	}

	@Test
	public void getGooglePlayInstalled() {
		assertFalse(AndroidPluginUtil.GetGooglePlayInstalled());
		install("com.android.vending", 1, 0);
		assertTrue(AndroidPluginUtil.GetGooglePlayInstalled());
	}

	@Test
	public void getTargetAppInstalled() {
		install("org.example.game", 1, 0);
		assertTrue(AndroidPluginUtil.GetTargetAppInstalled("org.example.game"));
		assertFalse(AndroidPluginUtil.GetTargetAppInstalled("org.example.other"));
	}

	@Test
	public void getAppInstalledTime() {
		install(activity.getPackageName(), 1, 1700000000000L);
		assertEquals(1700000000000L, AndroidPluginUtil.GetAppInstalledTime());
	}

	@Test
	public void share() {
		// With no activity resolving ACTION_SEND of text/plain, Share must start nothing at all.
		AndroidPluginUtil.Share("no handler");
		assertNull(shadowOf(activity).getNextStartedActivity());
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "org.example.share";
		handler.activityInfo.name = "org.example.share.ShareActivity";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, handler);
		AndroidPluginUtil.Share("I cleared level 7");
		startedChooserText("I cleared level 7");
	}

	@Test
	public void shareWithBroadcastReachesTheGame() throws Exception {
		// No share handler is registered here, yet ShareWithBroadcast still reports true and
		// starts a chooser.
		assertTrue(AndroidPluginUtil.ShareWithBroadcast("I cleared level 7"));
		Intent chooser = startedChooserText("I cleared level 7");
		IntentSender sender = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured because the UnityPlayer stub reports delivered messages only by
		// printing them.
		System.setOut(new PrintStream(printed, true));
		try {
			sender.sendIntent(activity, 0, null, null, null);
			// The broadcast from the sender is queued on the main looper; without idling it the
			// receiver would not run before the assertion.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally so a failing sendIntent does not leave later tests writing into
			// this buffer.
			System.setOut(out);
		}
		// The captured text is the assertion message, so a failure shows what was actually
		// printed.
		assertTrue(printed.toString(), printed.toString().contains("Main.HandleShareCallback"));
	}

	@Test
	public void toast() {
		// Empty text shows no toast at all.
		AndroidPluginUtil.Toast("", 0);
		assertEquals(0, ShadowToast.shownToastCount());
		// Duration 0 maps to LENGTH_SHORT and 2 to LENGTH_LONG.
		AndroidPluginUtil.Toast("short", 0);
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		AndroidPluginUtil.Toast("long", 2);
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
