package com.zalsatec.zzzombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.zalsatec.core.SYS;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Stand-in for the game's native engine, which is not part of this project: it starts the app
 * under Robolectric and makes SYS's calls as the engine makes them through JNI, printing what
 * each gives back. Not part of the app. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Engine {
	private static void print(String what, Object value) {
		System.out.println("[engine] " + what + " = " + value);
	}

	@Test
	public void run() throws Exception {
		String text = System.getProperty("text", "Hello, zombies!");
		String url = System.getProperty("url", "https://example.com/");
		String app = System.getProperty("app", "zzzombie");
		String texture = System.getProperty("texture", "text.png");

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		print("started", activity);

		print("get_locale()", SYS.get_locale());
		print("is_sim()", SYS.is_sim());
		print("time_stamp()", SYS.time_stamp());
		print("online()", SYS.online());

		SYS.ctx_img_ini(texture);
		SYS.ctx_font_ini(20);
		SYS.ctx_rct_clr(0, 0, SYS.ctx_img_width(), 24);
		print("ctx_font_draw(\"" + text + "\")", SYS.ctx_font_draw(text, 0, 0, SYS.ctx_img_width(), 20, text.length()));
		print("ctx_img_width()", SYS.ctx_img_width());
		print("ctx_img_height()", SYS.ctx_img_height());
		ByteBuffer buf = SYS.ctx_img_buf();
		print("ctx_img_buf().capacity()", buf.capacity());

		int width = SYS.ctx_img_width(), height = SYS.ctx_img_height();
		int[] pixels = new int[width * height];
		buf.rewind();
		buf.order(ByteOrder.nativeOrder()).asIntBuffer().get(pixels);
		SYS.snapshot(app, pixels, width, height, width * height);
		File dir = SYS.getOrCreatePictureDirectory(app);
		print("snapshot files in " + dir, Arrays.toString(dir.list()));

		Thread worker = new Thread(() -> SYS.alert(app, text, "OK"));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		print("alert shown", dialog.getTitle() + " / " + dialog.getMessage());

		print("openurl(" + url + ")", SYS.openurl(url));
		print("started intent", shadowOf(activity).getNextStartedActivity());
	}
}
