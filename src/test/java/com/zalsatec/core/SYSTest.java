/*
 * Robolectric tests of the static bridge SYS, run against a MainActivity that is set up afresh
 * before each test, whose startup is expected to leave SYS pointing at it. The tests cover
 * logging, device facts, drawing text into a texture and reading its pixel buffer, alert dialogs
 * from the UI thread and from a worker, network state, URL intents and PNG snapshots. The texture
 * tests always call ctx_img_ini before drawing or reading, since later calls work on whichever
 * texture was loaded last.
 */
package com.zalsatec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import com.zalsatec.zzzombie.MainActivity;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class SYSTest {
	private MainActivity activity;

	@Before
	public void start() {
		// Every test relies on this setup having connected SYS to the new activity, which
		// start_connects_the_bridge checks directly.
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	// pixel (x, y) of the buffer that ctx_img_buf hands over
	private static int pixel(ByteBuffer buf, int x, int y) {
		// The row stride is derived as capacity divided by height, with 4 bytes per pixel: for a
		// 262144-byte buffer of height 256 the stride is 1024, so (20, 20) is read at byte 20*1024
		// + 80 = 20560. The tests only compare pixels with each other, so the buffer's byte order
		// does not matter.
		return buf.getInt(y * buf.capacity() / SYS.ctx_img_height() + x * 4);
	}

	@Test
	public void start_connects_the_bridge() {
		assertSame(activity, SYS.ctx);
		assertSame(activity, SYS.act);
	}

	@Test
	public void log_writes_under_its_tag() {
		SYS.log("hello engine");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("myapp-SYS");
		ShadowLog.LogItem item = logs.get(logs.size() - 1);
		assertEquals("hello engine", item.msg);
		assertEquals(Log.DEBUG, item.type);
	}

	@Test
	public void device_facts() {
		Locale saved = Locale.getDefault();
		// The default locale is put back right after the check so that later calls see the device
		// default; the expected form is language_COUNTRY.
		Locale.setDefault(Locale.KOREA);
		assertEquals("ko_KR", SYS.get_locale());
		Locale.setDefault(saved);
		assertFalse(SYS.is_sim());
		long before = System.currentTimeMillis();
		long stamp = SYS.time_stamp();
		assertTrue(before <= stamp && stamp <= System.currentTimeMillis());
	}

	@Test
	public void text_texture_hands_over_row_bytes_times_height() {
		SYS.ctx_img_ini("text.png");
		SYS.ctx_font_ini(20);
		SYS.ctx_rct_clr(0, 0, 256, 24);
		SYS.ctx_font_draw("Hi", 0, 0, 256, 20, 2);
		assertEquals(256, SYS.ctx_img_width());
		assertEquals(256, SYS.ctx_img_height());
		// The buffer holds 1024 bytes per row (256 pixels of 4 bytes) times 256 rows.
		assertEquals(1024 * 256, SYS.ctx_img_buf().capacity());
		// A texture name that cannot be loaded must leave the width at that of the texture loaded
		// before.
		SYS.ctx_img_ini("missing.png");
		assertEquals(256, SYS.ctx_img_width());
	}

	@Test
	public void rct_clr_clears_only_its_rectangle() {
		SYS.ctx_img_ini("text.png");
		// The last two arguments act as an exclusive right and bottom edge: (19, 19) is cleared to
		// 0 but (20, 20) is not. Read as a width and a height, they would also have cleared (20,
		// 20).
		SYS.ctx_rct_clr(10, 10, 20, 20);
		ByteBuffer buf = SYS.ctx_img_buf();
		// The bottom-right corner is never touched here, so it serves as the texture's untouched
		// reference value.
		int texture = pixel(buf, 255, 255);
		assertEquals(0, pixel(buf, 10, 10));
		assertEquals(0, pixel(buf, 19, 19));
		assertEquals(texture, pixel(buf, 20, 20));
		assertEquals(texture, pixel(buf, 9, 15));
	}

	@Test
	public void font_draw_draws_what_fits_and_returns_next_x() {
		SYS.ctx_img_ini("text.png");
		SYS.ctx_font_ini(20);
		String txt = "MMMMMMMMMMMMMMMMMMMMMMMM";
		// Starting at x = 10 with a box width of 60, the return value must equal 10, plus the
		// monospace size-20 bounds width of the whole 24-letter string, plus 8, within half a
		// pixel. This holds even though the drawn pixels stay inside columns 10 to 69.
		float next = SYS.ctx_font_draw(txt, 10, 0, 60, 20, txt.length());
		Paint paint = new Paint();
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(20);
		Rect bounds = new Rect();
		paint.getTextBounds(txt, 0, txt.length(), bounds);
		assertEquals(bounds.width() + 10 + 8, next, 0.5f);
		ByteBuffer buf = SYS.ctx_img_buf();
		int texture = pixel(buf, 255, 255);
		boolean drawn = false;
		// Any pixel in the top 24 rows that differs from the reference counts as drawn and must
		// lie in [10, 70).
		for (int y = 0; y < 24; y++) {
			for (int x = 0; x < 256; x++) {
				if (pixel(buf, x, y) != texture) {
					assertTrue("drawn at " + x, x >= 10 && x < 70);
					drawn = true;
				}
			}
		}
		assertTrue(drawn);
	}

	@Test
	public void alert_on_the_ui_thread_shows_at_once_and_only_ok_closes_it() {
		SYS.alert("Title", "Message", "OK");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Message", shadowOf(dialog).getMessage());
		// A back press must not dismiss the dialog; only the positive button does, once the main
		// looper has run.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alert_from_a_worker_shows_once_the_main_looper_runs() throws Exception {
		Thread worker = new Thread(() -> SYS.alert("Title", "Message", "OK"));
		worker.start();
		worker.join();
		// From a worker the dialog is only posted, so nothing is shown until the main looper is
		// idled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void online_follows_the_active_network() {
		assertTrue(SYS.online());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(SYS.online());
	}

	@Test
	public void openurl_starts_a_view_intent() {
		assertTrue(SYS.openurl("https://example.com/page"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/page"), intent.getData());
	}

	@Test
	public void openurl_returns_false_when_nothing_opens_it() {
		// With checkActivities on, starting an intent that no activity resolves throws, and
		// openurl must then report false and start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(SYS.openurl("nothing://here"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void snapshot_writes_a_flipped_png_with_red_and_blue_swapped() {
		int[] pixels = { 0x11223344, 0x55667788, 0x99aabbcc, 0x00ddeeff };
		long before = System.currentTimeMillis() / 1000;
		// The last argument is the pixel count, 2*2. The PNG must be flipped vertically, with red
		// and blue swapped and alpha forced to ff. For example, input row 1's 0x99aabbcc becomes
		// pixel (0, 0) = 0xffccbbaa.
		SYS.snapshot("app", pixels, 2, 2, 4);
		File[] files = SYS.getOrCreatePictureDirectory("app").listFiles();
		assertEquals(1, files.length);
		// The file is named after the current time in whole seconds, so the name must fall between
		// the two readings of the clock.
		long seconds = Long.parseLong(files[0].getName().replace(".png", ""));
		assertTrue(before <= seconds && seconds <= System.currentTimeMillis() / 1000);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].toString()));
		Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(0xffccbbaa, png.getPixel(0, 0));
		assertEquals(0xffffeedd, png.getPixel(1, 0));
		assertEquals(0xff443322, png.getPixel(0, 1));
		assertEquals(0xff887766, png.getPixel(1, 1));
	}
}
