/*
 * Each call is split into a method name and arguments, resolved against AndroidPluginUtil's public
 * methods by name and argument count, then invoked statically. Its return value, any new toast and
 * any started chooser are printed; a chooser's result sender is fired so share callbacks reach the
 * printing UnityPlayer stub.
 */
package wonder.city.unity.wkandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Unity host's part, as the game's C# does through AndroidJavaClass.CallStatic: runs
 * each call of -Dcalls="Name,arg,...;Name,..." on AndroidPluginUtil inside a Robolectric activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Without the property, "" splits into one empty call, and find then throws because no
		// method has an empty name.
		for (String call : System.getProperty("calls", "").split(";")) {
			// The limit of -1 keeps trailing empty fields, so "Share," passes one empty string
			// argument.
			String[] parts = call.split(",", -1);
			Method method = find(parts[0], parts.length - 1);
			Object[] args = new Object[parts.length - 1];
			for (int i = 0; i < args.length; i++) {
				boolean isInt = method.getParameterTypes()[i] == int.class;
				// Only int parameters are parsed, and a non-numeric field throws
				// NumberFormatException; every other parameter receives the raw string.
				args[i] = isInt ? (Object) Integer.valueOf(parts[i + 1]) : parts[i + 1];
			}
			// The count before the call lets the host report only toasts this call showed.
			int toasts = ShadowToast.shownToastCount();
			Object result = method.invoke(null, args);
			System.out.println(call + (method.getReturnType() == void.class ? "" : " -> " + result));
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			// getNextStartedActivity consumes the intent, so each chooser is reported once and
			// only the first started per call is inspected.
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			if (chooser == null) {
				continue;
			}
			Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("  chooser: " + shared.getStringExtra(Intent.EXTRA_TEXT));
			IntentSender sender = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
			if (sender != null) {
				// Fired as the system does once a share target is picked.
				sender.sendIntent(activity, 0, null, null, null);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static Method find(String name, int count) {
		// The first public method matching name and count wins, so overloads with equal arity
		// cannot be told apart.
		for (Method method : AndroidPluginUtil.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) {
				return method;
			}
		}
		throw new IllegalArgumentException("no call " + name + " with " + count + " arguments");
	}
}
