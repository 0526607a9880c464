package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import com.lordenor.service.CheckVersionService;
import com.lordenor.service.HttpService;
import com.lordenor.service.OfflineService;
import com.lordenor.settings.Settings;

/** The start: splash ad, guide, version check and update download, offline service on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	@Before
	public void setUp() {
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
		assertTrue(AppTestSupport.idleUntil(() -> ad.getBackground() instanceof BitmapDrawable
				&& recommend.getInt("enable", 0) == 1));
		assertNotNull(((BitmapDrawable) ad.getBackground()).getBitmap());
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_right).getVisibility());
		SharedPreferences topic = app.getSharedPreferences("four_topic", 0);
		assertEquals(1, topic.getInt("four_topic_enable", 0));
		assertEquals("http://www.news.example/mobiledata/xml/topics/1.xml",
				topic.getString("four_topic_url", null));
		assertEquals("今日推荐", recommend.getString("title", null));

		index.findViewById(R.id.index_rel).performClick();
		Intent article = shadowOf(index).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("12345", article.getStringExtra("id"));
	}

	@Test
	public void firstStartShowsTheGuideAndItsStartButtonEndsIt() throws Exception {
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

		assertEquals(HeadlineListActivity.class.getName(),
				moveOn(launch()).getComponent().getClassName());
	}

	@Test
	public void updateModeOneOpensTheUpdateDialogAndCancelLetsTheSplashGoOn() throws Exception {
		IndexActivity index = launch();
		AlertDialog alert = openUpdateDialog();
		assertEquals("电商新闻v2.2.0", shadowOf(alert).getTitle());
		assertEquals("新增引导页\r\n修复已知问题", shadowOf(alert).getMessage());
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(index.isFinishing());

		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(System.currentTimeMillis() - Settings.getLong(cr, "check_version_time") < 60000);
		assertEquals(GuideActivity.class.getName(), moveOn(index).getComponent().getClassName());
	}

	@Test
	public void downloadEndsInTheInstallersRefusal() throws Exception {
		launch();
		openUpdateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView percent = (TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.cnr_progressbar_text);
		assertTrue(AppTestSupport.idleUntil(() -> "100%".equals(percent.getText().toString())));
		final File apk = new File(app.getDir("updata", 0), "ebrun.apk");
		assertTrue(AppTestSupport.idleUntil(() -> !apk.exists()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0L, Settings.getLong(cr, "check_version_time"));
	}

	@Test
	public void aCheckUnderOneDayOldSendsNoCheck() throws Exception {
		Settings.putLong(cr, "check_version_time", System.currentTimeMillis() - 3600000L);
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStartedService());
	}

	@Test
	public void wifiOfflineStartsTheOfflineServiceOnWifi() throws Exception {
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
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, IndexActivity.class);
		return Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
	}

	/** Waits out the splash (3 s) and returns the intent of the screen that it opened. */
	private static Intent moveOn(IndexActivity index) throws Exception {
		assertTrue(AppTestSupport.idleUntil(index::isFinishing));
		return shadowOf(index).getNextStartedActivity();
	}

	/** The next service that the app started (bindService is recorded too: HttpService). */
	private Intent nextStartedService() {
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent != null && intent.getComponent().getClassName()
				.equals(HttpService.class.getName()));
		return intent;
	}

	/** The host's part for the CHECK_VERSION broadcast: runs CheckVersionService, opens the dialog. */
	private AlertDialog openUpdateDialog() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent check = nextStartedService();
		assertEquals(CheckVersionService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateAppTipDialog.class.getName(), update.getComponent().getClassName());
		Robolectric.buildActivity(UpdateAppTipDialog.class, update).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
