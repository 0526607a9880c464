/*
 * Robolectric tests for the more menu, settings, feedback and about-us activities. They check
 * values written through the Settings provider and SharedPreferences, the dialogs, toasts,
 * clipboard text and started activities or services that clicks produce, and, for feedback, the
 * request printed to System.out. The settings helper waits for the version check's badge before
 * returning. Actions that show BaseActivity's notice end with noticeCloses, so the Timer that
 * closes it runs while the test is still going.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lordenor.settings.Settings;
import com.lordenor.view.BadgeView;

/** The more menu, settings, feedback and about-us screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * The host is started before setup, because setup runs onCreate and the activities may send
	 * requests right away.
	 */
	private static <T extends Activity> T start(Class<T> cls) {
		AppTestSupport.startHost();
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Settings, once its own version check has answered (the badge shows). */
	private static SettingActivity settings() throws Exception {
		final SettingActivity setting = start(SettingActivity.class);
		// find searches the whole decor view for the BadgeView, which appears once the version
		// check has answered.
		assertTrue(AppTestSupport.idleUntil(() -> {
			BadgeView badge = find(setting.getWindow().getDecorView(), BadgeView.class);
			return badge.getVisibility() == View.VISIBLE;
		}));
		return setting;
	}

	/** BaseActivity's notice closes itself from a Timer thread; wait for it within the test. */
	private static void noticeCloses() throws Exception {
		// Polls until the latest dialog, the notice, is no longer showing.
		assertTrue(AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void moreTogglesWriteTheirSettingsAndLabels() throws Exception {
		MoreActivity more = start(MoreActivity.class);
		// Night mode stores "yes", flips the label to the day-mode text and sets brightness 0.1.
		more.findViewById(R.id.moremenu_light).performClick();
		assertEquals("yes", Settings.getString(cr, "night_model"));
		assertEquals("日间模式", text(more, R.id.moremenu_light_txt));
		assertEquals(0.1f, more.getWindow().getAttributes().screenBrightness, 0.001f);
		// Big font also stores text size "22".
		more.findViewById(R.id.moremenu_bigfont_img).performClick();
		assertEquals("yes", Settings.getString(cr, "big_fontsize"));
		assertEquals("22", Settings.getString(cr, "textSize"));
		assertEquals("小字号", text(more, R.id.moremenu_bigfont_text));
		// Read mode stores "false" in the read_mode preferences.
		more.findViewById(R.id.read_modemenu_rel).performClick();
		assertEquals("false", more.getSharedPreferences("read_mode", Context.MODE_PRIVATE)
				.getString("read_mode_img", null));
		assertEquals("图片模式", text(more, R.id.read_modemenu_tv));
		// Drains services started earlier, so the next one read belongs to the download click.
		while (shadowOf(more).getNextStartedService() != null) {
		}
		more.findViewById(R.id.moremenu_download_rel).performClick();
		Intent service = shadowOf(more).getNextStartedService();
		assertEquals("com.lordenor.service.OfflineService", service.getComponent().getClassName());
		noticeCloses();
	}

	@Test
	public void moreShowsTheUserNameOnceSettingsHoldIt() {
		MoreActivity more = start(MoreActivity.class);
		assertEquals("登录", text(more, R.id.user_name));
		more.findViewById(R.id.moremenu_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		Settings.putString(cr, "userUid", "42");
		Settings.putString(cr, "userName", "reader");
		// A second start is needed because the user name is read from Settings when the activity
		// is created.
		more = start(MoreActivity.class);
		assertEquals("reader", text(more, R.id.user_name));
	}

	@Test
	public void settingsShowsTheBadgeAndTheDownloadDialogFromTheVersionDocument() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 10-byte file at the shared-storage path of the same name must still be 10 bytes at the
		// end.
		File shared = new File(Environment.getExternalStorageDirectory(), "ebrun.apk");
		write(shared, 10);
		final SettingActivity setting = settings();
		// The version dialog's title and message come from the version document.
		setting.findViewById(R.id.setting_checkversion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("电商新闻v2.2.0", shadowOf(dialog).getTitle().toString());
		assertEquals("新增引导页\r\n修复已知问题", shadowOf(dialog).getMessage().toString());
		// Accepting the dialog replaces it with a progress dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("温馨提示", shadowOf(progress).getTitle().toString());
		// the stand-in's package is not signed like this app: downloaded into the app's own
		// folder, then refused and deleted; a file of that name on shared storage is not touched
		final File apk = new File(setting.getDir("updata", 0), "ebrun.apk");
		// Waits for both 100% progress and the deleted package.
		assertTrue(AppTestSupport.idleUntil(() -> "100%".equals(
				((TextView) progress.findViewById(R.id.cnr_progressbar_text)).getText().toString())
				&& !apk.exists()));
		assertFalse(setting.isFinishing());
		assertEquals(10, shared.length());
	}

	@Test
	public void theVersionCheckWaitsForTheServiceConnection() throws Exception {
		// as on a device: the service is created and connected after onCreate's own posts
		AppTestSupport.startHost();
		// Clearing the shadow's bound service, with the property set, makes bindService create the
		// real service, so connection order matches a device.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
		System.setProperty("robolectric.bindRealServices", "true");
		// The finally block clears the property so later tests bind as usual.
		try {
			final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			// Each poll clicks again and reads the newest started settings intent, until the check
			// has answered with versionStatus 1.
			assertTrue(AppTestSupport.idleUntil(() -> {
				more.findViewById(R.id.setting_rel).performClick();
				return shadowOf(more).getNextStartedActivity().getIntExtra("versionStatus", -1) == 1;
			}));
			final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertTrue(AppTestSupport.idleUntil(() -> find(setting.getWindow().getDecorView(),
					BadgeView.class).getVisibility() == View.VISIBLE));
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void reopenedInNightModeTheLightButtonSwitchesToDay() throws Exception {
		Settings.putString(cr, "night_model", "yes");
		MoreActivity more = start(MoreActivity.class);
		assertEquals("日间模式", text(more, R.id.moremenu_light_txt));
		more.findViewById(R.id.moremenu_light).performClick();
		assertEquals("no", Settings.getString(cr, "night_model"));
		noticeCloses();
	}

	@Test
	public void signOutClearsTheUser() throws Exception {
		Settings.putString(cr, "userUid", "42");
		Settings.putString(cr, "userName", "reader");
		Settings.putString(cr, "userIcon", "http://www.news.example/images/menu.png");
		SettingActivity setting = settings();
		assertEquals("reader", text(setting, R.id.setting_username));
		// Sign-out asks for confirmation; the positive button clears userUid, userName and
		// userIcon and hides the button.
		setting.findViewById(R.id.setting_user_loginoff).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Settings.getString(cr, "userUid"));
		assertNull(Settings.getString(cr, "userName"));
		assertNull(Settings.getString(cr, "userIcon"));
		assertEquals(View.GONE, setting.findViewById(R.id.setting_user_loginoff).getVisibility());
		noticeCloses();
	}

	@Test
	public void pushToggleStoresItsState() throws Exception {
		SettingActivity setting = settings();
		// Each click alternates the stored push state, "2" after the first and "1" after the
		// second.
		setting.findViewById(R.id.setting_newspush).performClick();
		assertEquals("2", setting.getSharedPreferences("mipush_ebnews", Context.MODE_PRIVATE)
				.getString("ebpush_state", null));
		setting.findViewById(R.id.setting_newspush).performClick();
		assertEquals("1", setting.getSharedPreferences("mipush_ebnews", Context.MODE_PRIVATE)
				.getString("ebpush_state", null));
	}

	@Test
	public void clearingTheCacheEmptiesTheFolders() throws Exception {
		File pics = new File(Environment.getExternalStorageDirectory(), "ebrun_lordenor/cache/pics");
		pics.mkdirs();
		File listPics = RuntimeEnvironment.getApplication().getDir("listPics", Context.MODE_PRIVATE);
		// 1 MiB plus 512 KiB gives 1.5 MiB, shown as "1.50M" and reported as 1.50MB when cleared.
		write(new File(pics, "a.png"), 1024 * 1024);
		write(new File(listPics, "b.png"), 512 * 1024);
		final SettingActivity setting = settings();
		assertEquals("1.50M", text(setting, R.id.setting_cache_size));
		setting.findViewById(R.id.setting_clear_cache).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "成功清除1.50MB缓存".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, pics.list().length);
		assertEquals(0, listPics.list().length);
		// After clearing, the size label is empty, not "0".
		assertEquals("", text(setting, R.id.setting_cache_size));
	}

	@Test
	public void feedbackIsSentWithItsFieldsAndThanked() throws Exception {
		final FeedBackActivity feedback = start(FeedBackActivity.class);
		TextView send = (TextView) feedback.findViewById(R.id.header_tv_right);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_edt);
		content.setText("more pictures");
		// Once content is entered, the send label is white.
		assertEquals(Color.WHITE, send.getCurrentTextColor());
		((EditText) feedback.findViewById(R.id.feedback_contact)).setText("reader@mail.example");
		// The request is printed to System.out, so output is captured here and restored in the
		// finally block even if the wait fails.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			send.performClick();
			assertTrue(AppTestSupport.idleUntil(
					() -> "谢谢你的反馈，我们会尽快跟进".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			System.setOut(out);
		}
		String request = printed.toString("UTF-8");
		assertTrue(request, request.contains("feedback.php"));
		assertTrue(request, request.contains("content=more pictures"));
		assertTrue(request, request.contains("email=reader@mail.example"));
		// Sending clears the content field.
		assertEquals("", content.getText().toString());
	}

	@Test
	public void anAboutUsRowIsCopiedToTheClipboard() {
		ContactUsActivity about = start(ContactUsActivity.class);
		// The ad row copies its address to the clipboard and confirms with a toast.
		about.findViewById(R.id.aboutus_ad).performClick();
		ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ads@company.example", cm.getText().toString());
		assertEquals("成功复制了“ads@company.example”邮箱", ShadowToast.getTextOfLatestToast());
	}

	private static void write(File f, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes size zero bytes, enough to give the file that length.
			out.write(new byte[size]);
		}
	}

	/**
	 * Depth-first search that returns the first view, the root included, that is an instance of
	 * cls, or null if none is found.
	 */
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
