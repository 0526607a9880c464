package com.lordenor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.lordenor.service.HttpService;

import newsserver.NewsServer;

/**
 * The host's part in tests: starts the stand-in news server once per JVM, and hands a real
 * HttpService to every bindService(), as Android would.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stand-in server and registers a created HttpService for bindService(). */
	public static HttpService startHost() {
		NewsServer.start(new File(System.getProperty("newsserver.data", "stubs/newsserver/data")));
		Application app = RuntimeEnvironment.getApplication();
		HttpService service = Robolectric.buildService(HttpService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, HttpService.class), service.onBind(null));
		return service;
	}

	/** Pulls a list's refresh container down far enough to start a refresh, as a finger does. */
	public static void pull(View container) {
		pull(container, MotionEvent.ACTION_UP);
	}

	/** Drags the list 400 px down, past the header, then sends last (UP, CANCEL, or MOVE to hold). */
	public static void pull(View container, int last) {
		long t = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, last, 10, 400, 0));
	}

	/** How many threads of this name are alive. */
	public static long liveThreads(String name) {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals(name) && t.isAlive()).count();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
