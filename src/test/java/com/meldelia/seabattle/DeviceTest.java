/*
 * Tests of the device-facing methods that MainGameActivity offers to the game's scripts. Each one
 * invokes methods with "call" lines on a started game and checks the "return", "unity", "dialog",
 * "toast", "intent" and "web" lines that Host prints. Readings such as storage, memory, battery,
 * ANDROID_ID and operator name come from what the Host constructor set on the shadowed device.
 */
package com.meldelia.seabattle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.meldelia.seabattle.lib.audio.AudioManager;
import com.meldelia.seabattle.lib.utils.DeviceUtil;
import com.meldelia.seabattle.lib.utils.GameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** What the game asks of the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void deviceGettersReturnReadings() throws Exception {
		Host h = Host.game();
		// getUUID is asked twice so its two answers can be compared below.
		for (String g : ("getDeviceModel getScreenSize getChannelId getAppVersionName getAppVersionCode getDeviceSystemVersion getDeviceNetworkType getTotalSDCardBlockSize"
				+ " getAndroidID getProvidersName getDeviceTotalMemorySize getDeviceAvailableMemorySize isExistSDCard getUUID getUUID").split(" "))
			h.line("call " + g);
		// The expected readings follow what Host set: the ANDROID_ID, the operator name, 3 GiB
		// total and 1 GiB free memory, and 4,000,000 blocks of external storage.
		h.expect("return robolectric", "return 320x470", "return jlsdk_ru", "return 1.0.0", "return 1\n", "return 15\n", "return MOBILE", "return 15.3GB",
				"return 3f2a6c1b8d4e7a90", "return Sea Mobile", "return 3.0GB", "return 1.0GB");
		// The newline keeps "return 15" from matching; exactly two of the getters print 1.
		assertEquals(2, h.count("return 1\n"));
		// Both getUUID answers equal a direct call, so the id stays the same across calls.
		assertEquals(2, h.count("return " + DeviceUtil.getUUID(h.app)));
	}

	@Test
	public void extractFileUnzipsOrTellsWhy() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile(), zip = new File(dir, "a.zip");
		// A zip with one entry inside a subfolder, so unzipping has to create the folder as well.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("d/f.txt"));
			z.write("hi".getBytes());
		}
		// The archive unpacks into out and Unity receives result 0.
		Host h = Host.game().run("call extractFile " + zip + " " + dir + "/out", "wait 1").expect("unity HandleUnzipResult {\"result\":\"0\"}");
		assertEquals("hi", new String(Files.readAllBytes(new File(dir, "out/d/f.txt").toPath())));
		// Extracting a file that is not a zip reports the IOException's text as the result.
		h.run("call extractFile " + dir + "/out/d/f.txt " + dir, "wait 1").expect("unity HandleUnzipResult {\"result\":\"java.io.IOException");
		// Re-registering external storage as 100 blocks with 10 free leaves too little space, and
		// the dialog appears without any wait.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		h.run("call extractFile " + zip + " " + dir).expect("dialog 提示 | 存儲空間不足");
	}

	@Test
	public void webViewOpensOverTheGameAndCloses() throws Exception {
		// Two opens in a row; only the second page shows, with its four margins.
		Host h = Host.game().run("call openWebView http://127.0.0.1:1/a 1 2 3 4", "call openWebView http://127.0.0.1:1/page 10 20 30 40", "screen");
		h.expect("web http://127.0.0.1:1/page 10 20 30 40\n");
		h.run("call closeWebView", "screen");
		// After closing, the second screen dump prints no web view, so the whole log holds just
		// one web line.
		assertEquals(1, h.count("web "));
	}

	@Test
	public void updateApkDownloadsAndInstallsOrReportsTheError() throws Exception {
		Host h = Host.game();
		// A URL on StubServer's port serves the download, so the progress dialog, a view intent
		// for the saved apk and an empty reply to Unity follow.
		h.run("call updateApk " + GameUtil.getManifestMeta(h.app, "JL_API_URL") + "?cmd=none false", "wait 1").expect(
				"dialog 正在更新", "intent android.intent.action.VIEW file:", "seabattle.apk", "unity HandleSendRequestAfterDownload \n");
		// With no server at this address, the connection exception's text is what reaches Unity.
		h.run("call updateApk http://127.0.0.1:1/a.apk false", "wait 1")
				.expect("unity HandleSendRequestAfterDownload {\"msg\":\"java.net.ConnectException");
	}

	@Test
	public void androidTipsAnswerWhichButton() throws Exception {
		// The double space passes an empty title, which yields the default title; the positive
		// button answers 1 and the negative 0.
		Host.game().run("call showAndroidTips Title two words", "button positive", "call showAndroidTips  x", "button negative").expect(
				"dialog Title | two words", "unity HandleClickDeviceTips {\"result\":\"1\"}", "dialog 提示 | x", "unity HandleClickDeviceTips {\"result\":\"0\"}");
	}

	@Test
	public void pushBringsTheGameBackWithTheMessage() throws Exception {
		Host h = Host.game().run("call login x");
		// Cleared so that expectations see only what the push printed.
		h.clear();
		// Host prints a screen line only when the top changes, so this line means MainGameActivity
		// came back to the front after the login had covered it.
		h.run("push hello").expect("unity HandlePushMessage {\"msg\":\"hello\"}", "screen MainGameActivity");
	}

	@Test
	public void localFileInfoAndSessionIdsAreKept() throws Exception {
		// The stored field comes back as a JSON object.
		Host h = Host.game().run("call setLocalFileInfo name ann", "call getLocalFileInfo").expect("return {\"name\":\"ann\"}");
		h.clear();
		// Each call prints one line: the true, false pair gives matching ids, and the next true
		// gives a new one.
		String[] l = h.run("call getSessionId true", "call getSessionId false", "call getSessionId true").out().split("\n");
		assertEquals(l[0], l[1]);
		assertNotEquals(l[1], l[2]);
	}

	@Test
	public void batteryLevelGoesToUnityUntilUnregistered() throws Exception {
		// Host's sticky battery broadcast of 40 out of 50 is reported as level 80.
		Host h = Host.game().run("call registerBatteryReceiver", "wait 0.1", "call unregisterBatteryReceiver").expect("unity HandleBatteryChanged {\"level\":\"80\"}");
		// 5 out of 10 would be level 50, which must not arrive once the receiver is unregistered.
		h.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 10));
		h.run("wait 0.1");
		assertFalse(h.out().contains("\"level\":\"50\""));
	}

	@Test
	public void waitingDialogShowsAndCloses() throws Exception {
		// The waiting dialog has no alert message, so its visible text is printed in brackets.
		Host h = Host.game().run("call startWaiting").expect("[使劲加载中...]");
		h.run("call stopWaiting");
		assertNull(h.dialog());
	}

	@Test
	public void targetUrlGetsTheResolvedAddressOnceKnown() throws Exception {
		// The first call comes before localhost is resolved and returns the URL unchanged. The
		// wait's real sleeps let the background lookup finish, so the next call has the host
		// replaced by its address. A string without a URL gives an empty answer.
		Host.game().run("call getTargetUrlAsync http://localhost:81/a", "wait 1", "call getTargetUrlAsync http://localhost:81/a", "call getTargetUrlAsync nourl")
				.expect("return http://localhost:81/a", "return http://" + InetAddress.getByName("localhost").getHostAddress() + ":81/a", "return \n");
	}

	@Test
	public void voiceIsRecordedAsAmrAndTranslated() throws Exception {
		// Three seconds of recording; finishing sends the saved file's path to Unity.
		Host h = Host.game().run("call startRecording", "wait 3", "call finishRecording", "wait 1", "call getAudioSavePath");
		String amr = AudioManager.getInstance().getAudioSavePath() + "oltempaudio.amr";
		h.expect("toast 開始錄音", "unity HandlePickAudio {\"audioPath\":\"", "oltempaudio.amr\"}", "return " + AudioManager.getInstance().getAudioSavePath());
		h.run("call getAudioDuration " + amr, "call playAudio " + amr).expect("unity HandleGetAudioDuration {\"duration\":\"");
		// The length that Host.media reads from the recording must not be zero.
		assertFalse(h.out().contains("{\"duration\":\"0\"}"));
		// Translation, duration and playback are tried on a missing file, then playback is
		// stopped.
		h.run("call translateAudio " + amr, "wait 1", "call translateAudio /nope.amr", "call getAudioDuration /nope.amr", "call playAudio /nope.amr", "call stopAudio", "wait 1");
		h.expect("unity HandleTranslateAudio {\"content\":\"\"}", "unity HandleGetAudioDuration {\"duration\":\"0\"}");
		// Only the existing file gets a translation reply.
		assertEquals(1, h.count("HandleTranslateAudio"));
		// Translating while a recording runs shows the failure toast.
		h.run("call startRecording", "call translateAudio " + amr).expect("toast 語音識別失敗");
		File bad = File.createTempFile("bad", ".amr");
		h.clear();
		// An empty file has no readable length, so its duration is reported as 0.
		h.run("call getAudioDuration " + bad, "call playAudio " + bad, "call stopAudio").expect("unity HandleGetAudioDuration {\"duration\":\"0\"}");
	}

	@Test
	public void photoFromAlbumOrCameraGoesToUnity() throws Exception {
		File img = File.createTempFile("pic", ".jpg");
		Files.write(img.toPath(), new byte[] {1, 2, 3});
		// The picked image comes back as the result's data URI and is copied into the files
		// directory as album.jpg.
		Host h = Host.game().run("call openPhotoAlbum", "result ok " + img);
		h.expect("intent android.intent.action.PICK", "unity HandlePickPhoto {\"photoPath\":\"", "album.jpg\"}");
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(h.app.getFilesDir(), "album.jpg").toPath()));
		// The camera result is copied to the intent's output file; a cancel sends an empty path.
		h.run("call openCamera", "result ok " + img, "call openCamera", "result cancel")
				.expect("intent android.media.action.IMAGE_CAPTURE", "camera.jpg\"}", "unity HandlePickPhoto {\"photoPath\":\"\"}");
	}

	@Test
	public void exitAppEndsTheProcess() throws Exception {
		Host h = Host.game();
		// Turns System.exit into an exception and lets every other permission check pass, so the
		// test process keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			h.run("call exitApp");
			fail();
		} catch (InvocationTargetException e) {
			// Reflection wraps the exit exception; the status is 0, and the front activity was
			// already finishing before the exit.
			assertEquals("exit 0", e.getCause().getMessage());
			assertTrue(h.front.isFinishing());
		} finally {
			// Removed in every case so that later tests run without it.
			System.setSecurityManager(null);
		}
	}
}
