/*
 * Drives the app under Robolectric from typed lines: line() takes the first word as a command and
 * runs it. After every line, settle() runs due main-looper work and plays out activity starts and
 * finishes on the host's own stack. It then prints each new screen, dialog and toast. All printing
 * goes through Tee into the shared seen buffer, which out, expect and count search. A result line
 * answers the last outside intent that start recorded, and an allow or deny answers the front
 * activity's latest permission request.
 */
package com.meldelia.seabattle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldedex.jlsdk.Constant;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.meldelia.seabattle.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Plays the device and the game's scripts around the app under Robolectric, one typed line at a time. */
public class Host {
	/**
	 * Holds a copy of all output since the last reset; it is static because the Tee, installed
	 * only once, writes into it.
	 */
	static final ByteArrayOutputStream seen = new ByteArrayOutputStream();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's activities in start order; the last one is the top.
	 */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Dialogs already printed, so each dialog appears in the log only once.
	 */
	final Set<Dialog> dialogs = new HashSet<>();
	/**
	 * The last intent for result aimed outside the app; requester is the activity that will get
	 * its answer.
	 */
	ShadowActivity.IntentForResult outside;
	Activity requester, front;
	/**
	 * The permission request already answered, so a later answer to it grants everything instead
	 * of answering it twice.
	 */
	Object asked;
	/**
	 * How many toasts have been printed so far.
	 */
	int toasts;

	/** Starts the stand-in servers and the app from its launcher activity. */
	public Host() {
		// Installed only when not already in place, so repeated hosts don't wrap the stream again
		// and again.
		if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
		seen.reset();
		// Robolectric's StatFs uses 4096-byte blocks: 4,000,000 blocks make 16,384,000,000 bytes,
		// which the device test reads back as 15.3GB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 2000000, 2000000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1000000, 1000000);
		// Sent sticky so that a receiver registered later still gets it; 40 out of 50 is 80
		// percent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a6c1b8d4e7a90");
		Constant.init(app); // the app was made before the device had its ANDROID_ID
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Sea Mobile");
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 3 GiB total and 1 GiB available, which read back as 3.0GB and 1.0GB.
		mem.totalMem = 3L << 30;
		mem.availMem = 1L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		// The length of each played file comes from media below.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource d) {
				return media(d);
			}
		});
		// like a device, a player refuses a call out of order
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer p, ShadowMediaPlayer s) {
				s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			}
		});
		// Keeps a backupip set earlier, such as one set by a test before building the host;
		// otherwise it takes the manifest's device URL.
		if (GameUtil.getStringValueFromSharedPrefs(app, "backupip").isEmpty())
			GameUtil.setStringValueToSharedPrefs(app, "backupip", GameUtil.getManifestMeta(app, "DAHANGHAI_DEVICE_URL"));
		// StubServer listens on the port of the manifest's API URL so that the app's requests
		// there get answers.
		StubServer.start(Uri.parse(GameUtil.getManifestMeta(app, "JL_API_URL")).getPort());
		// Request code -1 marks a plain start, so no result is expected back.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
	}

	/** The app granted its permissions and the game started. */
	static Host game() throws Exception {
		return new Host().run("allow", "wait 2");
	}

	/** The game logged in through the account SDK's quick start. */
	static Host login() throws Exception {
		return game().run("call login x", "tap btn_fff_logon", "button negative", "wait 1");
	}

	/** All that was printed since this host started or was cleared. */
	public String out() {
		return seen.toString();
	}

	Host expect(String... parts) {
		// Fails with the whole log in the message, so a missing line can be seen in context.
		for (String p : parts) assertTrue("no " + p + " in:\n" + out(), out().contains(p));
		return this;
	}

	int count(String part) {
		// Pattern.quote makes the part literal, and limit -1 keeps trailing empty pieces so that a
		// match at the very end still counts. For example, "a x a" split on "a" gives three
		// pieces, which means two matches.
		return out().split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	void clear() {
		seen.reset();
	}

	/** Runs lines one after another. */
	public Host run(String... lines) throws Exception {
		for (String l : lines) line(l);
		return this;
	}

	public void line(String l) throws Exception {
		// The first word picks the command; the rest, possibly empty, is its argument.
		String[] w = l.trim().split(" ", 2);
		String rest = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "allow": case "deny": answer(w[0].equals("allow")); break;
		case "call": call(rest); break;
		case "tap": find(rest).performClick(); break;
		// The view id name comes first, and all remaining text, spaces included, becomes the
		// view's text.
		case "type": String[] t = rest.split(" ", 2); ((TextView) find(t[0])).setText(t.length > 1 ? t[1] : ""); break;
		// -1 and -2 are the dialog's positive and negative button ids.
		case "button": ((AlertDialog) dialog()).getButton(rest.equals("positive") ? -1 : -2).performClick(); break;
		case "back":
			// A shown dialog takes the back press first; otherwise the front activity gets a key
			// down and a key up.
			if (dialog() != null) dialog().onBackPressed();
			else for (int a : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) front.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
			break;
		case "result": result(rest); break;
		case "push":
			// The service is found through the manifest's MESSAGING_EVENT filter, built fresh, and
			// given a message whose data maps msg to the rest of the line.
			Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
			String service = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
			((FirebaseMessagingService) Robolectric.buildService(Class.forName(service).asSubclass(Service.class)).create().get())
					.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", rest)));
			break;
		case "wait":
			// Twenty rounds, each sleeping 40 ms of real time so background threads can work, then
			// moving the looper by rest × 50 ms. For example, "wait 0.5" gives 20 steps of 25 ms,
			// which is 500 ms of looper time in about 800 ms of real time.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(40);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 50)));
				settle();
			}
			break;
		case "screen": screen(); break;
		case "": break;
		default: System.out.println("unknown line: " + l);
		}
		// Every line ends settled, so its effects are printed before the next line runs.
		settle();
	}

	void call(String rest) throws Exception {
		String[] w = rest.split(" ", 2);
		// The first public method with that name in getMethods order is used; overloads are not
		// told apart.
		for (Method m : MainGameActivity.class.getMethods()) {
			if (!m.getName().equals(w[0])) continue;
			Class<?>[] p = m.getParameterTypes();
			// A limit equal to the parameter count lets the last argument keep its spaces. For two
			// parameters, "Title two words" gives "Title" and "two words", and a leading space
			// gives an empty first argument.
			String[] a = p.length == 0 ? new String[0] : w[1].split(" ", p.length);
			Object[] v = new Object[p.length];
			for (int i = 0; i < p.length; i++)
				v[i] = p[i] == int.class ? Integer.valueOf(a[i]) : p[i] == boolean.class ? Boolean.valueOf(a[i]) : a[i];
			// Invoked on the static game activity instance; anything the method throws comes out
			// wrapped in InvocationTargetException.
			Object r = m.invoke(MainGameActivity.mainActivity, v);
			// println ends the value with a newline, which lets tests tell "return 1\n" apart from
			// "return 15".
			if (m.getReturnType() != void.class) System.out.println("return " + r);
			return;
		}
		System.out.println("no method " + w[0]);
	}

	void answer(boolean allow) throws Exception {
		ShadowActivity.PermissionsRequest p = shadowOf(front).getLastRequestedPermission();
		// With no new request to answer, an allow grants every permission the manifest asks for,
		// as if granted from the settings page, and a deny changes nothing.
		if (p == null || p == asked) {
			if (allow) shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			return;
		}
		asked = p;
		// Every requested permission gets the same answer.
		int[] r = new int[p.requestedPermissions.length];
		for (int i = 0; i < r.length; i++) r[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		// The grant state is set before the callback so that the activity's own permission checks
		// agree with the answer.
		if (allow) shadowOf(app).grantPermissions(p.requestedPermissions);
		else shadowOf(app).denyPermissions(p.requestedPermissions);
		front.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, r);
	}

	void result(String rest) throws Exception {
		String[] w = rest.split(" ", 2);
		Intent data = null;
		if (w.length > 1) {
			File f = new File(w[1]);
			// A camera intent carries EXTRA_OUTPUT: the given file is copied there and no data
			// intent is sent. Otherwise the file's URI goes back as the data.
			Uri to = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (to != null) Files.copy(f.toPath(), new File(to.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			else data = new Intent().setData(Uri.fromFile(f));
		}
		// Needs an earlier outside intent for result; "ok" maps to RESULT_OK and any other word to
		// RESULT_CANCELED.
		shadowOf(requester).callOnActivityResult(outside.requestCode,
				w[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/** Starts an activity of the app, or tells of one outside it. */
	void start(Intent i, int code) {
		// An intent without a component, such as an implicit action, gets an empty class name and
		// so counts as outside the app.
		String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
		// Permission requests are handled by the allow and deny lines, not as screens.
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) return;
		if (!c.startsWith("com.")) {
			System.out.println("intent " + i.getAction() + " " + i.getData());
			// Only starts for result are kept for a later result line; the launch's -1 is not.
			if (code >= 0) {
				outside = new ShadowActivity.IntentForResult(i, code);
				requester = front;
			}
			return;
		}
		// Only MainGameActivity is reused; any other activity gets a new instance on each start.
		for (ActivityController<? extends Activity> a : stack)
			if (a.get().getClass().getName().equals(c) && c.endsWith("MainGameActivity")) {
				// singleTask: the screens above it close
				boolean covered = a != top();
				while (top() != a) stack.remove(stack.size() - 1).pause().stop().destroy();
				// A covered instance is restarted before the new intent and resumed after it; one
				// already on top only receives the intent.
				if (covered) a.restart();
				a.newIntent(i);
				if (covered) a.resume();
				return;
			}
		ActivityController<? extends Activity> old = top();
		try {
			// The old top pauses before the new activity is created and resumed, and it stops only
			// afterwards.
			if (old != null) old.pause();
			stack.add(Robolectric.buildActivity(Class.forName(c).asSubclass(Activity.class), i).setup());
			if (old != null) old.stop();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	ActivityController<? extends Activity> top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Runs what is due now, moves between the app's screens and tells what changed. */
	void settle() {
		// Repeats until a round neither starts nor finishes an activity, because one screen's
		// startup work can start or finish others.
		for (boolean changed = true; changed; ) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			// Each start the app recorded is replayed through start with its request code.
			for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; changed = true)
				start(r.intent, r.requestCode);
			for (ActivityController<? extends Activity> a : new ArrayList<>(stack))
				if (a.get().isFinishing()) {
					boolean wasTop = a == top();
					stack.remove(a);
					a.close();
					// When the top finishes, the activity below comes back through restart and
					// resume.
					if (wasTop && top() != null) top().restart().resume();
					changed = true;
				}
		}
		Activity f = top() == null ? null : top().get();
		// Printed only when the top changes, so each screen line marks an arrival.
		if (f != front && f != null) System.out.println("screen " + f.getClass().getSimpleName());
		front = f;
		// Dialog does not override equals, so the set matches by identity and a dialog shown again
		// is not reprinted.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (dialogs.add(d)) System.out.println(describe(d));
		// Prints the latest toast text once for each toast shown since the last settle.
		for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount())
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}

	String describe(Dialog d) {
		// An alert with a message prints its title and message; any other dialog prints its title
		// and the "[text] " of each visible text view.
		if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null)
			return "dialog " + shadowOf((AlertDialog) d).getTitle() + " | " + shadowOf((AlertDialog) d).getMessage();
		return "dialog " + shadowOf(d).getTitle() + " | " + texts(d.getWindow().getDecorView());
	}

	void screen() {
		if (front == null) {
			System.out.println("front none");
			return;
		}
		System.out.println("front " + front.getClass().getSimpleName() + ": " + texts(front.getWindow().getDecorView()));
		if (dialog() != null) System.out.println("front " + describe(dialog()));
		webs(front.getWindow().getDecorView());
	}

	/** Prints each shown web view: its last URL and its margins. */
	static void webs(View v) {
		// Hidden web views are skipped together with everything inside them; the margins come from
		// the view's layout params.
		if (v instanceof WebView && v.isShown()) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			System.out.println("web " + shadowOf((WebView) v).getLastLoadedUrl() + " " + p.leftMargin + " " + p.topMargin + " " + p.rightMargin + " " + p.bottomMargin);
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webs(((ViewGroup) v).getChildAt(i));
	}

	/** The device's player reads a recording's length: PCM after a WAV or "#!AMR" header, at the header's rate (AMR: 8000 Hz). */
	static ShadowMediaPlayer.MediaInfo media(DataSource d) {
		try {
			// The path is kept in a private field of DataSource, read here by reflection.
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			byte[] b = Files.readAllBytes(new File(Uri.parse((String) f.get(d)).getPath()).toPath());
			boolean wav = new String(b, 0, 4).equals("RIFF");
			// A WAV header stores its sample rate little-endian at byte 24.
			int rate = wav ? ByteBuffer.wrap(b, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() : 8000;
			// Two bytes per sample. For example, a 16,006-byte AMR file leaves 16,000 bytes at
			// 8000 Hz: 16,000 × 1000 / 16,000 = 1000 ms. The 1000L keeps the product in long.
			return new ShadowMediaPlayer.MediaInfo((int) ((b.length - (wav ? 44 : 6)) * 1000L / (rate * 2)), 0);
		} catch (Exception e) {
			// A file that can't be read, or is shorter than four bytes (an empty one, for
			// example), gives null instead of a length.
			return null;
		}
	}

	/** The front dialog, if one shows. */
	Dialog dialog() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog back, skipping any since dismissed.
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).isShowing()) return l.get(i);
		return null;
	}

	/** The shown view with that id name, from the top window down. */
	View find(String name) throws Exception {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
		f.setAccessible(true);
		List<?> roots = (List<?>) f.get(WindowManagerGlobal.getInstance());
		// The window manager's root views are kept in add order, so searching from the last root
		// starts at the topmost window; the first shown match wins.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = ((View) roots.get(i)).findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		throw new IllegalStateException("no view " + name);
	}

	static String texts(View v) {
		// A TextView, including a button, gives its own text, and its children are not visited.
		if (!v.isShown()) return "";
		if (v instanceof TextView) return "[" + ((TextView) v).getText() + "] ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** Prints to the console and keeps a copy for the tests. */
	static class Tee extends PrintStream {
		Tee(OutputStream o) {
			super(new OutputStream() {
				public void write(int b) {
					// Single-byte writes are refused, so only array writes are forwarded and
					// copied.
					throw new UnsupportedOperationException();
				}

				public void write(byte[] b, int off, int len) {
					try {
						o.write(b, off, len);
						// Flushed at once so that the console shows each write as it happens.
						o.flush();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					// Copied only after the console write succeeds; a failed console write leaves
					// no copy.
					seen.write(b, off, len);
				}
			}, true);
		}
	}
}
