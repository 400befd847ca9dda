/*
 * Robolectric tests for the bundled utility library and the game's parsers. They run the
 * downloader against a file path, an asset and a file URI, load one resource of each ResType, and
 * require HTTP callbacks to arrive on the main looper. They also check the MD5 request signature,
 * the speech-result parser and version comparison.
 */
package com.jaldedex.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jaldedex.jlsdk.Constant;
import com.jaldedex.jlsdk.utils.MD5;
import com.jaldedex.xutils.bitmap.download.DefaultDownloader;
import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;
import com.jaldedex.xutils.http.callback.RequestCallBack;
import com.jaldedex.xutils.http.client.HttpRequest;
import com.jaldedex.xutils.view.ResLoader;
import com.jaldedex.xutils.view.ResType;
import com.meldelia.seabattle.lib.audio.JsonParser;
import com.meldelia.seabattle.lib.utils.GameUtil;
import com.meldelia.seabattle.server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vendored library, the request signature and the parsers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * The Robolectric application, shared by the helper task and the resource lookups.
	 */
	final Context ctx = RuntimeEnvironment.getApplication();

	/** A load into a view that the test can cancel. */
	class Task extends BitmapUtils.BitmapLoadTask<View> {
		/**
		 * Set by the test to stop a download partway.
		 */
		boolean cancelled;
		/**
		 * The last progress value reported by the downloader.
		 */
		long current;

		Task() {
			// Qualified super call: BitmapLoadTask is an inner class of BitmapUtils, so it needs
			// an enclosing BitmapUtils instance.
			new BitmapUtils(ctx).super(new View(ctx));
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void updateProgress(long total, long current) {
			this.current = current;
		}
	}

	@Test
	public void downloaderCopiesFileAssetAndUrlUntilCancelled() throws Exception {
		File f = File.createTempFile("dld", ".bin");
		Files.write(f.toPath(), "hello".getBytes());
		DefaultDownloader d = new DefaultDownloader();
		d.setContext(ctx);
		Task t = new Task();
		// Each row pairs a source with the exact text it must produce.
		String[][] cases = {{f.getPath(), "hello"}, {"assets/game_version.txt", "1|1.0.0"}, {f.toURI().toString(), "hello"}};
		for (String[] c : cases) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A successful download returns a value later than the current time in milliseconds,
			// and progress must reach the full length.
			assertTrue(d.downloadToStream(c[0], out, t) > System.currentTimeMillis());
			assertEquals(c[1], out.toString());
			assertEquals(c[1].length(), t.current);
		}
		// A missing path returns -1, and so does a readable file once the task reports itself
		// cancelled.
		assertEquals(-1, d.downloadToStream("/nope", new ByteArrayOutputStream(), t));
		t.cancelled = true;
		assertEquals(-1, d.downloadToStream(f.getPath(), new ByteArrayOutputStream(), t));
	}

	@Test
	public void resLoaderLoadsEachKindAndNullWithoutContextOrId() {
		// One resource per ResType. sys finds framework resources that android.R doesn't expose as
		// constants.
		Object[][] cases = {{ResType.Animation, android.R.anim.fade_in}, {ResType.Boolean, sys("bool", "config_showNavigationBar")},
				{ResType.Color, android.R.color.white}, {ResType.ColorStateList, android.R.color.primary_text_dark},
				{ResType.Dimension, android.R.dimen.app_icon_size}, {ResType.DimensionPixelOffset, android.R.dimen.app_icon_size},
				{ResType.DimensionPixelSize, android.R.dimen.app_icon_size}, {ResType.Drawable, android.R.drawable.ic_dialog_alert},
				{ResType.Integer, android.R.integer.config_shortAnimTime}, {ResType.IntArray, sys("array", "config_autoBrightnessLevels")},
				{ResType.String, android.R.string.ok}, {ResType.StringArray, android.R.array.emailAddressTypes},
				{ResType.Text, android.R.string.ok}, {ResType.TextArray, android.R.array.emailAddressTypes},
				{ResType.Xml, android.R.layout.simple_list_item_1}};
		for (Object[] c : cases) assertNotNull(c[0].toString(), ResLoader.loadRes((ResType) c[0], ctx, (Integer) c[1]));
		assertEquals("OK", ResLoader.loadRes(ResType.String, ctx, android.R.string.ok));
		// A null context or an id of 0 yields null instead of throwing.
		assertNull(ResLoader.loadRes(ResType.String, null, android.R.string.ok));
		assertNull(ResLoader.loadRes(ResType.String, ctx, 0));
	}

	int sys(String type, String name) {
		// Returns 0 if the framework has no resource of that name.
		return ctx.getResources().getIdentifier(name, type, "android");
	}

	@Test
	public void httpUtilsAnswersOnTheUiThreadOrFails() throws Exception {
		String api = Constant.appInfo.getApiUrl();
		// The stub server listens on the port taken from the configured API URL, so the request is
		// answered locally.
		StubServer.start(Uri.parse(api).getPort());
		assertTrue(send(api + "?cmd=BI.SDKApi.QuickStart&duid=d").contains("\"Token\":\""));
		// Nothing normally listens on port 1 of loopback, so the refused connection must come back
		// through onFailure.
		assertEquals("failed", send("http://127.0.0.1:1/"));
	}

	/** Sends a GET and waits for the answer, which must come on the UI thread: the body, or "failed". */
	String send(String url) throws Exception {
		// Filled by whichever callback runs.
		List<String> got = new ArrayList<>();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> r) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				got.add(r.result);
			}

			public void onFailure(HttpException e, String msg) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				got.add("failed");
			}
		});
		// Polls up to 200 times, 10 ms apart, about 2 seconds in all. Each round idles the main
		// looper, since Robolectric holds posted callbacks until the looper is idled.
		for (int i = 0; i < 200 && got.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no answer arrived in time this throws, and the test fails.
		return got.get(0);
	}

	@Test
	public void signSortsTheParamsAndHashesThemWithTheKey() throws Exception {
		HashMap<String, String> p = new HashMap<>();
		p.put("b", "x y");
		p.put("a", "1");
		// The expected signature sorts the keys into a=1&b=x y, appends a fixed key and hashes
		// with MD5. %032x pads the hex to 32 digits, keeping leading zeros.
		String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest("a=1&b=x ysbkey2017".getBytes())));
		// The URL encodes the space as +, while the hashed text keeps it raw.
		assertEquals(Constant.appInfo.getApiUrl() + "?a=1&b=x+y&sign=" + md5, MD5.createSign(p));
	}

	@Test
	public void parsersJoinWordsAndCompareVersions() {
		// The first w of each cw list is joined, giving "你" then "好"; the second candidate "号" is
		// ignored.
		assertEquals("你好", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"你\"}]},{\"cw\":[{\"w\":\"好\"},{\"w\":\"号\"}]}]}"));
		// Malformed JSON gives an empty string instead of throwing.
		assertEquals("", JsonParser.parseIatResult("{"));
		// Two-digit parts make 1.10.0 (11000) larger than 1.9.9 (10909).
		assertTrue(GameUtil.getVersionNumber("1.10.0") > GameUtil.getVersionNumber("1.9.9"));
		assertEquals(0, GameUtil.getVersionNumber("1.x"));
	}
}
