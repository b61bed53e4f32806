package com.syvotra.brokenscreenprank;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.taltarel.ads.ConstValues;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import support.Device;

/**
 * The start, not a test: TapperAppActivity as Android's launcher starts it, on a device with
 * storage mounted and media playable, printing what the screen holds and the log of the ads and
 * the tracker. mvn test -Dtest=AppStart [-Dserver=http://127.0.0.1:8081]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.prepare(false);
		ShadowLog.stream = System.out;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(TapperAppActivity.class, launcher).create().start().resume().visible();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== On the screen: " + shadowOf(dialog).getTitle() + "\n== " + shadowOf(dialog).getMessage());
		// 31 s of the app's time, while its background tasks run
		for (int i = 0; i < 31; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		String[] files = new File(ConstValues.path).list();
		System.out.println("== In the ads folder: " + (files == null ? "nothing" : Arrays.toString(files)));
	}
}
