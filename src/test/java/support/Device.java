package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.taltarel.ads.AdListIn;
import com.taltarel.ads.ConstValues;
import com.taltarel.ads.init_db;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** What a device gives the app under Robolectric, and what the tests read back. */
public final class Device {

	public static final File SERVER_FILES = new File("stubs/server/files");

	/** Storage mounted, media playable, an empty ads folder; with runTasksAtOnce, AsyncTasks run in the caller. */
	public static void prepare(boolean runTasksAtOnce) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		delete(new File(ConstValues.path));
		if (runTasksAtOnce) {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	/** The stub server on the port that the build points the app's servers at. */
	public static HttpServer server(File folder) throws IOException {
		return server.StubServer.start(folder, Integer.getInteger("stub.port"));
	}

	/** The sample campaign, installed as AdListIn installs it from the stub server (AsyncTasks run at once). */
	public static void installCampaign() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		HttpServer server = server(SERVER_FILES);
		new AdListIn(app, new init_db(app)).execute();
		server.stop(0);
	}

	/** The alarms scheduled to this receiver. */
	public static List<ShadowAlarmManager.ScheduledAlarm> alarmsTo(Class<?> receiver) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> to = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				to.add(alarm);
			}
		}
		return to;
	}

	/** Lets the alarms to this receiver go off. */
	public static void fireAlarms(Class<?> receiver) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsTo(receiver)) {
			shadowOf(alarms).fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many hits the tracker was sent that hold this text, such as "action=Push, label=Notified". */
	public static int tracked(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			if (item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** The day of the year n days ago, in the code's 365-day year, as the day checks store it. */
	public static String daysAgo(int n) {
		return "" + ((Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - n - 1 + 365) % 365 + 1);
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
