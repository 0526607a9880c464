/*
 * Drives the launch screen, IndexActivity, under Robolectric and checks what it leaves behind: the
 * splash ad and the recommendation stored in shared preferences, the guide or headline list opened
 * after the splash, the version check that leads to UpdateAppTipDialog and its download, and the
 * offline service started on Wi-Fi. Most tests launch through launch(), then poll the main looper
 * with AppTestSupport.idleUntil until a condition holds, or read the next started activity or
 * service from the shadow. Tests share the static IndexActivity.ACESSABLE_TOP flag, which tearDown
 * resets, and the settings read and written through Settings on the content resolver.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import com.lordenor.service.CheckVersionService;
import com.lordenor.service.HttpService;
import com.lordenor.service.OfflineService;
import com.lordenor.settings.Settings;

/** The start: splash ad, guide, version check and update download, offline service on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Settings reads and writes keys such as isNeedGuide, check_version_time and wifi_offline
	 * through this resolver.
	 */
	private final ContentResolver cr = app.getContentResolver();

	@Before
	public void setUp() {
		// Called before every test, because a launch sends requests whose answers the assertions
		// read: the ad image, the recommendation and the version check.
		AppTestSupport.startHost();
	}

	@After
	public void tearDown() {
		// Static: an update dialog left open would hold the next test's splash.
		IndexActivity.ACESSABLE_TOP.set(true);
	}

	@Test
	public void splashShowsTheAdAndItsTapOpensTheArticle() throws Exception {
		final IndexActivity index = launch();
		final View ad = index.findViewById(R.id.commercial_img);
		final SharedPreferences recommend = app.getSharedPreferences("article_recommend", 0);
		// Both conditions are polled in one wait because the ad background and the stored
		// recommendation arrive separately, so asserting either one alone could race the other.
		assertTrue(AppTestSupport.idleUntil(() -> ad.getBackground() instanceof BitmapDrawable
				&& recommend.getInt("enable", 0) == 1));
		assertNotNull(((BitmapDrawable) ad.getBackground()).getBitmap());
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_right).getVisibility());
		SharedPreferences topic = app.getSharedPreferences("four_topic", 0);
		assertEquals(1, topic.getInt("four_topic_enable", 0));
		assertEquals("http://www.news.example/mobiledata/xml/topics/1.xml",
				topic.getString("four_topic_url", null));
		assertEquals("今日推荐", recommend.getString("title", null));

		// Tapping the ad's container opens ArticleDetailActivity with the recommended article's
		// id, 12345 here.
		index.findViewById(R.id.index_rel).performClick();
		Intent article = shadowOf(index).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("12345", article.getStringExtra("id"));
	}

	@Test
	public void firstStartShowsTheGuideAndItsStartButtonEndsIt() throws Exception {
		// With no isNeedGuide value stored yet, the splash opens GuideActivity once it finishes.
		Intent guide = moveOn(launch());
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_start).performClick();
		assertEquals("no", Settings.getString(cr, "isNeedGuide"));
		assertEquals(HeadlineListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A second launch in the same test sees isNeedGuide set to no and goes straight to the
		// headline list.
		assertEquals(HeadlineListActivity.class.getName(),
				moveOn(launch()).getComponent().getClassName());
	}

	@Test
	public void updateModeOneOpensTheUpdateDialogAndCancelLetsTheSplashGoOn() throws Exception {
		IndexActivity index = launch();
		AlertDialog alert = openUpdateDialog();
		assertEquals("电商新闻v2.2.0", shadowOf(alert).getTitle());
		assertEquals("新增引导页\r\n修复已知问题", shadowOf(alert).getMessage());
		// Sleeps 3.5 s of real time, past the splash's 3 s, then idles: while the update dialog is
		// open the splash must not finish.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(index.isFinishing());

		// Cancel stores the current time as check_version_time, which the next assertion bounds to
		// the last minute, and lets the splash go on to the guide.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.currentTimeMillis() - Settings.getLong(cr, "check_version_time") < 60000);
		assertEquals(GuideActivity.class.getName(), moveOn(index).getComponent().getClassName());
	}

	@Test
	public void downloadEndsInTheInstallersRefusal() throws Exception {
		launch();
		// The positive button starts the download; the progress dialog's cnr_progressbar_text
		// shows the percentage, which reaches 100% when the download ends.
		openUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView percent = (TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.cnr_progressbar_text);
		assertTrue(AppTestSupport.idleUntil(() -> "100%".equals(percent.getText().toString())));
		final File apk = new File(app.getDir("updata", 0), "ebrun.apk");
		// After 100%, ebrun.apk must be gone from the updata folder, no activity may have started,
		// and check_version_time stays 0 because it was never set.
		assertTrue(AppTestSupport.idleUntil(() -> !apk.exists()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0L, Settings.getLong(cr, "check_version_time"));
	}

	@Test
	public void anUpdateIsKeptInTheAppsFolderWhileSharedStorageIsMounted() throws Exception {
		// With shared storage mounted, a 10-byte ebrun.apk placed there must still be 10 bytes
		// afterwards, so the download has to go to the app's updata folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shared = new File(Environment.getExternalStorageDirectory(), "ebrun.apk");
		Files.write(shared.toPath(), new byte[10]);
		final TextView percent = download("http://www.news.example/download/update.apk");
		final File apk = new File(app.getDir("updata", 0), "ebrun.apk");
		assertTrue(AppTestSupport.idleUntil(() -> "100%".equals(percent.getText().toString())
				&& !apk.exists()));
		assertEquals(10, shared.length());
	}

	@Test
	public void aDownloadSentWithoutItsLengthIsCheckedWhenItEnds() throws Exception {
		// Port 0 picks a free port; sendResponseHeaders(200, 0) makes HttpServer send the body
		// chunked with no Content-Length, followed by 2048 zero bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[2048]);
			exchange.close();
		});
		server.start();
		try {
			final TextView percent = download("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/update.apk");
			final File apk = new File(app.getDir("updata", 0), "ebrun.apk");
			assertTrue(AppTestSupport.idleUntil(() -> "100%".equals(percent.getText().toString())
					&& !apk.exists()));
		} finally {
			// Stopped in finally with no delay, so a failed assertion still frees the port.
			server.stop(0);
		}
	}

	@Test
	public void aFailedDownloadIsToldAndLetsTheSplashGoOn() throws Exception {
		// Cleared first so the test can see the failed download set the flag back to true;
		// tearDown resets it either way.
		IndexActivity.ACESSABLE_TOP.set(false);
		download("http://www.news.example/download/missing.apk");
		// missing.apk is expected to fail, so the toast 下载失败 and the restored flag are awaited
		// together, and the progress dialog must then be dismissed.
		assertTrue(AppTestSupport.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())
				&& IndexActivity.ACESSABLE_TOP.get()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aSecureRecommendationLinkIsStoredAsSent() throws Exception {
		launch();
		final SharedPreferences recommend = app.getSharedPreferences("article_recommend", 0);
		assertTrue(AppTestSupport.idleUntil(() -> recommend.getInt("enable", 0) == 1));
		// The https link is stored exactly as the answer sent it.
		assertEquals("https://www.news.example/20240101/12346.shtml", recommend.getString("url", null));
	}

	@Test
	public void aCheckUnderOneDayOldSendsNoCheck() throws Exception {
		// A check time one hour (3,600,000 ms) old is under a day, so the launch starts no
		// CheckVersionService, and nextStartedService returns null once HttpService entries are
		// skipped.
		Settings.putLong(cr, "check_version_time", System.currentTimeMillis() - 3600000L);
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStartedService());
	}

	@Test
	public void wifiOfflineStartsTheOfflineServiceOnWifi() throws Exception {
		// wifi_offline set to yes plus a connected Wi-Fi network make the launch start
		// OfflineService.
		Settings.putString(cr, "wifi_offline", "yes");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		launch();
		assertEquals(OfflineService.class.getName(),
				nextStartedService().getComponent().getClassName());
	}

	private IndexActivity launch() {
		// A MAIN/LAUNCHER intent like the one the home screen sends; setup() then takes the
		// activity through create, start and resume.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, IndexActivity.class);
		return Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
	}

	/** Waits out the splash (3 s) and returns the intent of the screen that it opened. */
	private static Intent moveOn(IndexActivity index) throws Exception {
		// Polls until the splash finishes itself; the next started activity is then the screen it
		// opened.
		assertTrue(AppTestSupport.idleUntil(index::isFinishing));
		return shadowOf(index).getNextStartedActivity();
	}

	/** Opens the update dialog as the receiver does and taps 下载; returns the percentage's view. */
	private TextView download(String url) {
		// The url extra is what the positive button downloads; version v2.2.0 goes into the
		// dialog's title.
		Intent update = new Intent(app, UpdateAppTipDialog.class).putExtra("description", "")
				.putExtra("url", url).putExtra("version", "v2.2.0");
		Robolectric.buildActivity(UpdateAppTipDialog.class, update).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cnr_progressbar_text);
	}

	/** The next service that the app started (bindService is recorded too: HttpService). */
	private Intent nextStartedService() {
		Intent intent;
		// Drains the shadow's queue of started services, skipping HttpService entries, and returns
		// the next other service, or null once the queue is empty.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent != null && intent.getComponent().getClassName()
				.equals(HttpService.class.getName()));
		return intent;
	}

	/** The host's part for the CHECK_VERSION broadcast: runs CheckVersionService, opens the dialog. */
	private AlertDialog openUpdateDialog() throws Exception {
		// Idling lets the launch's queued work start CheckVersionService before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent check = nextStartedService();
		assertEquals(CheckVersionService.class.getName(), check.getComponent().getClassName());
		// Runs the service by hand: create, then startCommand with flags 0 and start id 1.
		Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
		// Waits for the service's work to start an activity; peek leaves the intent in the queue
		// for the get below, and it must be UpdateAppTipDialog.
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateAppTipDialog.class.getName(), update.getComponent().getClassName());
		Robolectric.buildActivity(UpdateAppTipDialog.class, update).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
