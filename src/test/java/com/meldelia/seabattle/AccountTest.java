/*
 * Robolectric scenarios that drive the account SDK through a scripted Host. Each step calls a game
 * entry point, taps a view by id, types, presses a dialog button, goes back or advances time.
 * Expectations then check the recorded output for screens, server commands, messages to Unity,
 * toasts, dialogs and intents. Counts of repeated output lines show whether a step made a fresh
 * request or reused saved state.
 */
package com.meldelia.seabattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jaldedex.jlsdk.FxService;
import com.jaldedex.jlsdk.JLMainActivity;
import com.jaldedex.jlsdk.base.UserInfo;
import com.jaldedex.jlsdk.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The account SDK as the game drives it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void quickStartLogsInAndAutoLoginRepeatsIt() throws Exception {
		// The login host's output shows the SDK screen, a quick-start request, a guest login
		// reported to Unity, and the return to the game screen.
		Host h = Host.login().expect("screen JLMainActivity", "server BI.SDKApi.QuickStart ", "unity HandleSdkLogin {",
				"\"result\":\"true\"", "\"UserName\":\"guest", "screen MainGameActivity");
		// A quick-start login leaves the saved window setting at "off".
		assertEquals("off", SPUtils.getAll(h.app).get("window"));
		// Logging in again repeats both the server request and the Unity message, so both counts
		// reach 2.
		h.run("call login x", "wait 1");
		assertEquals(2, h.count("unity HandleSdkLogin {"));
		assertEquals(2, h.count("server BI.SDKApi.QuickStart "));
	}

	@Test
	public void accountScreensRegisterLogInAndTellMistakes() throws Exception {
		// nanoTime makes the name unique, so each run registers a new account.
		String name = "bob" + System.nanoTime();
		Host h = Host.game().run("call login x", "tap tv_thirdparty_agreement", "button negative", "screen");
		h.expect("screen DetailedFragment", "[By playing you agree");
		// Submitting without a password shows the validation toast.
		h.run("back", "tap tv_thirdparty_register", "type et_username " + name, "tap btn_submit")
				.expect("toast Please enter the user name and password");
		// Registration is followed by a login request, and the new name reaches Unity.
		h.run("type et_password pw", "tap btn_submit", "wait 1").expect("server BI.SDKApi.Register POST ",
				"server BI.SDKApi.Login POST ", "\"UserName\":\"" + name + "\"");
		h.run("call login x", "wait 1");
		assertEquals(2, h.count("unity HandleSdkLogin {"));
		// A wrong password shows the error toast, and no login reaches Unity, so the count stays
		// at 2.
		h.run("call switchAccount", "call login x", "tap btn_thirdparty_logins", "type et_username " + name,
				"type et_password bad", "tap btn_submit", "wait 1").expect("toast user password is incorrect");
		assertEquals(2, h.count("unity HandleSdkLogin {"));
	}

	@Test
	public void facebookAndVkLogInNewAndKnownAccounts() throws Exception {
		// The third-party login asks the server to log in, then to update and bind the account.
		Host h = Host.game().run("call login x", "tap rlt_thirdparty_facebook", "button negative", "wait 1");
		h.expect("server BI.SDKApi.LoginByThird ", "pid=Facebook", "server BI.SDKApi.UpdateByThird ",
				"nickname=Facebook", "server BI.SDKApi.BindByThird ", "unity HandleSdkLogin {");
		h.run("call login x", "wait 1");
		// A second login with the now-known account repeats the login request but not the update,
		// which stays at 1.
		assertEquals(2, h.count("server BI.SDKApi.LoginByThird "));
		assertEquals(1, h.count("server BI.SDKApi.UpdateByThird "));
		// A different provider after switching account adds one update, bringing it to 2, and a
		// third login message.
		h.run("call switchAccount", "call login x", "tap rlt_thirdparty_vk", "wait 1").expect("pid=VK");
		assertEquals(3, h.count("unity HandleSdkLogin {"));
		assertEquals(2, h.count("server BI.SDKApi.UpdateByThird "));
	}

	@Test
	public void overlayPromptOpensTheSettingAndGoesOn() throws Exception {
		// Choosing the login button asks for the floating-window permission first.
		Host h = Host.game().run("call login x", "tap btn_fff_logon").expect("dialog Prompt | Allow the floating window");
		// The positive button opens the overlay-permission settings for this package.
		h.run("button positive").expect("intent android.settings.action.MANAGE_OVERLAY_PERMISSION package:com.meldelia.seabattle");
		// The permission is granted in the shadow before the result returns, so login goes on and
		// the window setting is saved as "on".
		ShadowSettings.setCanDrawOverlays(true);
		h.run("result ok", "wait 1").expect("unity HandleSdkLogin {");
		assertEquals("on", SPUtils.getAll(h.app).get("window"));
		// The floating button then opens the user centre showing the guest name.
		h.run("tap jl_float").expect("[Guest ");
	}

	@Test
	public void userCentreShowsTheAccountAndLogsOut() throws Exception {
		Host h = Host.login().run("tap jl_float").expect("dialog ", "[Guest ", "[Log out]");
		// Logging out tells Unity, closes the dialog and removes the saved login.
		h.run("back", "call hasChannelCenter", "call openChannelCenter", "tap btn_logout").expect("return true", "unity HandleSdkLogout");
		assertNull(h.dialog());
		assertFalse(SPUtils.contains(h.app, "login"));
		// A 4x4 PNG written to a temp file gives the avatar path, so the centre loads the image
		// from disk.
		File png = File.createTempFile("head", ".png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		UserInfo u = new UserInfo();
		u.setNickName("Ann");
		u.setUid("7");
		u.setImageUrl(png.getPath());
		// User info set directly on the service appears the next time the centre opens.
		FxService.initFxService().setUserInfo(u);
		// The wait gives the image time to load.
		h.run("call openChannelCenter", "wait 0.5").expect("[Ann] [7]");
		assertNotNull(((ImageView) h.find("iv_head")).getDrawable());
	}

	@Test
	public void switchAccountForgetsTheLogin() throws Exception {
		// Switching account tells Unity, and the following login stays on the SDK screen, so only
		// the first login reached Unity.
		Host h = Host.login().run("call switchAccount", "call login x", "wait 1").expect("unity HandleSdkSwitchAccount");
		assertEquals(1, h.count("unity HandleSdkLogin {"));
		assertEquals(JLMainActivity.class, h.front.getClass());
	}

	@Test
	public void roleDataAndSdkEventsReachTheServer() throws Exception {
		// Role data and SDK events are posted to the server under their event names.
		Host.game().run("call submitRoleData {\"event_type\":\"levelUp\"}", "call callSdkEvent {\"k\":\"v\"}", "wait 1")
				.expect("event=submitRoleData", "levelUp", "event=callSdkEvent");
	}

	@Test
	public void payIsAnsweredUnpaid() throws Exception {
		// Payment answers Unity with result "0" and echoes the order id.
		Host.login().run("call pay {\"order_id\":\"o1\",\"amount\":\"6\"}", "wait 1")
				.expect("unity HandleSdkPay {", "\"result\":\"0\"", "\"order_id\":\"o1\"");
	}

	@Test
	public void exitDialogAsksFirst() throws Exception {
		// Back in the game asks for confirmation before any exit message.
		Host h = Host.game().run("back").expect("dialog 提示 | 確定要退出遊戲嗎？");
		h.run("button positive").expect("unity HandleExitApp");
		// Cancelling closes the dialog, and no second exit message is sent.
		h.run("call showExitDialog", "button negative");
		assertNull(h.dialog());
		assertEquals(1, h.count("unity HandleExitApp"));
	}

	@Test
	public void sharesInvitesAndFriendsAnswerUnity() throws Exception {
		// The shared link comes back JSON-escaped with \/, and the friends list is an empty array.
		Host h = Host.login().run("call doFacebookShare {\"link\":\"http://x\"}", "call doVKShare {}", "call VKInvite", "call VKFriends", "wait 1")
				.expect("unity HandleFacebookShare {", "\"link\":\"http:\\/\\/x\"", "unity HandleVKShare {", "unity HandleVKInvite {", "unity HandleVKFriends {", "\"friends\":\"[]\"");
		// Each of the four calls answers Unity with result "1".
		assertEquals(4, h.count("\"result\":\"1\""));
	}

	@Test
	public void storeAndCommunityPagesOpen() throws Exception {
		// Both open a VIEW intent: the store page for this package, and the community page.
		Host.game().run("call JumpToStore", "call OpenSheQuUrl").expect(
				"intent android.intent.action.VIEW market://details?id=com.meldelia.seabattle",
				"intent android.intent.action.VIEW https://community.example.org/seabattle");
	}

	@Test
	public void channelTypeAndNickNameGoToUnity() throws Exception {
		// The channel type and the guest nickname go back to Unity as JSON.
		Host.login().run("call GetChannelType", "call GetNickName")
				.expect("unity HandleGetChannelType {\"channelType\":\"kuaijie\"}", "unity HandleGetNickName {\"nickName\":\"Guest ");
	}

	@Test
	public void idleGuideComesTwoMinutesAfterLogin() throws Exception {
		// Without a login, 121 seconds bring no guide, so the timer doesn't start at launch.
		Host h = Host.game().run("wait 121");
		assertFalse(h.out().contains("HandleSendGameGuide"));
		// 101 seconds after login there is still no guide.
		h.run("call login x", "tap btn_fff_logon", "button negative", "wait 1", "wait 100");
		assertFalse(h.out().contains("HandleSendGameGuide"));
		// At 122 seconds after login the guide arrives, so it fires between 101 and 122 seconds
		// after login.
		h.run("wait 21").expect("unity HandleSendGameGuide");
	}
}
