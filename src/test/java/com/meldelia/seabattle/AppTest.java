/*
 * Tests that drive the app through Host's typed lines and check the printed log. They cover the
 * splash start after a permission grant and the settings dialog after a refusal. They also cover
 * the activation report with its backup address and error log, the no-network dialog, and the SDK
 * init failing without an app id. Each test builds its own Host, whose constructor resets the
 * shared output buffer, so expectations see only that test's lines.
 */
package com.meldelia.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.jaldedex.jlsdk.Constant;
import com.jaldedex.jlsdk.JLAppInfo;
import com.meldelia.seabattle.lib.utils.GameUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the permissions and the game's first steps. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void appStartLoadsSettingsAndOpensTheGameASecondAfterTheGrant() throws Exception {
		// Each wait moves the main looper by its number in seconds, so after the grant only half a
		// second has passed and the game screen must not have opened yet.
		Host h = new Host().run("allow", "wait 0.5");
		assertEquals("sb_android", Constant.appInfo.getAppId());
		assertFalse(h.out().contains("screen MainGameActivity"));
		// Another 0.6 s brings the total to 1.1 s, past one second, so the splash and then the
		// game screen have both been printed.
		h.run("wait 0.6").expect("screen SplashActivity", "screen MainGameActivity");
	}

	@Test
	public void refusedPermissionsAskForSettingsUntilGranted() throws Exception {
		Host h = new Host().run("deny", "button positive", "result ok");
		// The refusal shows the dialog, and its positive button opens the app's detail settings
		// page. Coming back with permissions still refused shows the dialog again, hence the count
		// of two.
		h.expect("dialog 權限不足 | 請在-應用設置-權限-中", "intent android.settings.APPLICATION_DETAILS_SETTINGS package:com.meldelia.seabattle");
		assertEquals(2, h.count("dialog 權限不足"));
		// Only an allow followed by the return from settings lets the game screen open.
		h.run("button positive", "allow", "result ok", "wait 2").expect("screen MainGameActivity");
	}

	@Test
	public void gameStartReportsActivationAndInitsTheSdk() throws Exception {
		Host h = Host.game().run("wait 1");
		h.expect("unity HandleSendRequestAfterSDKInit {\"status\":\"1\"}", "server /log_event/device/add ", "isFirst=1", "channelSimpleName=jlsdk_ru");
		assertEquals(1, GameUtil.getIntegerValueFromSharedPrefs(h.app, "activeApp"));
		assertTrue((h.front.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void withoutNetworkTheGameOffersSettingsOrLeave() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the Host launches the app, so the app runs without an active network from its
		// start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Host h = Host.game().expect("dialog 提示 | 網絡未連接");
		// Without a network the SDK init reply never reaches Unity.
		assertFalse(h.out().contains("HandleSendRequestAfterSDKInit"));
	}

	@Test
	public void sdkWithoutAppIdFailsItsInit() throws Exception {
		Host h = new Host();
		// Replaced after the app has launched but before the grant, so the SDK init runs with an
		// info that has no app id and Unity gets status 0.
		Constant.appInfo = new JLAppInfo();
		h.run("allow", "wait 2").expect("unity HandleSendRequestAfterSDKInit {\"status\":\"0\"}");
	}

	@Test
	public void failedReportRetriesOnTheBackupIp() throws Exception {
		// The backup is the API address with "api" swapped for the report path, so it points at
		// StubServer and the retry after the refused first address gets through.
		Host h = report(GameUtil.getManifestMeta(RuntimeEnvironment.getApplication(), "JL_API_URL").replace("api", "log_event/device/add"));
		h.expect("server /log_event/device/add ");
		assertEquals(1, GameUtil.getIntegerValueFromSharedPrefs(h.app, "activeApp"));
	}

	@Test
	public void reportFailingTwiceWritesTheErrorLog() throws Exception {
		// Both the first and the backup address refuse, so nothing reaches the server and the
		// failure is written to errorlog.txt in the files directory.
		Host h = report("http://127.0.0.1:1/log_event/device/add");
		assertFalse(h.out().contains("server /log_event/device/add"));
		assertTrue(new File(h.app.getFilesDir(), "errorlog.txt").length() > 0);
	}

	/** Starts the game with an activation address that refuses, and the given backup address. */
	static Host report(String backup) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The manifest meta is changed in the package info before the Host launches the app, so
		// this is the first address the report goes to.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("DAHANGHAI_DEVICE_URL", "http://127.0.0.1:1/log_event/device/add");
		// Stored before the Host is built; its constructor fills backupip only when it is empty,
		// so this value is kept.
		GameUtil.setStringValueToSharedPrefs(app, "backupip", backup);
		return Host.game().run("wait 1");
	}
}
