/*
 * Launches the app from IndexActivity without a device. It pumps the main looper and acts as the
 * host until the splash finishes, then builds the activity the splash started, waits for that
 * screen's list to fill, prints its texts and writes a PNG of it. Each pass of the main loop runs
 * queued main-thread work, creates and starts any services the app asked for, and answers the
 * update prompt if one was launched. The guide flag is written before the host starts and the app
 * launches, so the splash sees it from the beginning.
 */
package com.lordenor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.lordenor.service.HttpService;
import com.lordenor.settings.Settings;

/**
 * The start (README): launches the app from IndexActivity as the launcher would, with the stand-in
 * news server, does the host's part, follows the splash to the screen that it opens, prints that
 * screen and saves it as target/start.png. -Dstart.guide=no starts as after the guide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		if ("no".equals(System.getProperty("start.guide"))) {
			Settings.putString(app.getContentResolver(), "isNeedGuide", "no");
		}
		AppTestSupport.startHost();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, IndexActivity.class);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
		// Twenty seconds of wall-clock time caps the wait; a splash that never finishes would
		// otherwise loop forever.
		long end = System.currentTimeMillis() + 20000;
		while (!index.isFinishing()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the splash did not move on");
			}
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			// peek leaves the intent queued. A started screen other than the update dialog
			// therefore stays for getNextStartedActivity after the loop, and only the dialog is
			// taken out here.
			Intent started = shadowOf(app).peekNextStartedActivity();
			if (started != null && started.getComponent().getClassName()
					.equals(UpdateAppTipDialog.class.getName())) {
				answerUpdateDialog(shadowOf(app).getNextStartedActivity());
			}
			// The sleep gives other threads time to post their work between passes.
			Thread.sleep(20);
		}
		// The splash's next started activity is the screen it opened. Its class is read from the
		// intent, so whichever screen it is can be built.
		Intent next = shadowOf(index).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		final ListView list = find(screen.getWindow().getDecorView(), ListView.class);
		if (list != null) {
			// Waits for at least one row beyond headers and footers. The result is ignored, so an
			// empty list is still printed.
			AppTestSupport.idleUntil(() -> list.getCount() > list.getHeaderViewsCount()
					+ list.getFooterViewsCount());
		}
		// A further second of idling lets late loads settle before printing and drawing.
		idleFor(1000);
		print(screen, list);
		save(screen);
	}

	/** The host's part for started services: create each and hand it its intent. */
	private void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Skipped services are still removed from the queue by getNextStartedService.
			if (intent.getComponent().getClassName().equals(HttpService.class.getName())) {
				continue; // bound, not started: startHost() did the host's part
			}
			System.out.println("start: service " + intent.getComponent().getShortClassName());
			// Each service is created and given its intent once, with start id 1.
			Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class), intent).create().startCommand(0, 1);
		}
	}

	/** Shows the update dialog and answers 取消, as a user who updates later. */
	private void answerUpdateDialog(Intent intent) {
		Robolectric.buildActivity(UpdateAppTipDialog.class, intent).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message's line breaks become " / " so the log entry stays on one line.
		System.out.println("start: update dialog \"" + shadowOf(alert).getTitle() + "\": "
				+ shadowOf(alert).getMessage().toString().replaceAll("\\s*\\n", " / ") + " -> "
				+ alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Idling after the click lets the dialog's handling run before the splash loop continues.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void print(Activity screen, ListView list) {
		System.out.println("start: screen " + screen.getClass().getName());
		TextView title = (TextView) screen.findViewById(R.id.header_tv_title);
		System.out.println("start: title " + (title == null ? "(none)" : title.getText()));
		if (list != null) {
			// Only rows the list has laid out as children are printed, not every adapter item.
			for (int i = 0; i < list.getChildCount(); i++) {
				System.out.println("start: row " + i + ": " + texts(list.getChildAt(i)));
			}
		}
		ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
		if (pager != null) {
			System.out.println("start: page " + (pager.getCurrentItem() + 1) + " of "
					+ pager.getAdapter().getCount());
		}
	}

	/** The texts of the shown TextViews under view, joined with " | ". */
	private String texts(View view) {
		// A hidden view contributes nothing, and neither does anything under it. Empty child texts
		// are skipped so separators never double up: children "A", "" and "B" give "A | B".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (t.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	private <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that checks the view itself first, returns the first match in child
		// order, and gives null when nothing matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Unlike idleUntil, this idles for the full time whatever the state.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void save(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout; native graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// basedir defaults to the working directory. The target folder must already exist, since
		// FileOutputStream does not create folders.
		File png = new File(System.getProperty("basedir", "."), "target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: saved " + png.getPath());
	}
}
