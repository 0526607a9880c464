/*
 * Robolectric tests for PictureActivity. Each test starts the host, builds the activity from an
 * intent that carries a set id and its texts, and idles the main looper until the screen reaches
 * an expected state. It then asserts on views, on started intents, on the content provider or on a
 * dialog. The helpers read views by id, step the ViewPager one page at a time and collect the
 * bitmap widths shown in the pager's children. Another helper replays an overlay's running
 * animation to its last frame to read its vertical shift.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.lordenor.provider.Ebnews;
import com.lordenor.util.FileUtils;

/** The picture set screen, opened as the home screen's picture-set row opens it, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	@Before
	public void setUp() {
		// Every test needs the host started first, and none of the tests below starts it on its
		// own.
		AppTestSupport.startHost();
	}

	/** Opens set 32004 (three pictures) and waits until its first page is there. */
	private PictureActivity open() throws Exception {
		// The id picks the set. Title, description, icon and pubtime travel alongside it, the same
		// kinds of extras that the last-page test expects a launched set to receive.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
		intent.putExtra("id", 32004);
		intent.putExtra("title", "图说：一座县城的快递站");
		intent.putExtra("description", "县城快递站的一天");
		intent.putExtra("icon", "http://www.news.example/images/picturesay/ps_icon.png");
		intent.putExtra("pubtime", "2026-12-14 16:40:00");
		final PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
		// The counter reads current page over picture count, so "1 / 3" appears only once the
		// set's data has loaded. A false result fails here rather than in the caller's assertions.
		assertTrue(AppTestSupport.idleUntil(() -> "1 / 3".equals(text(activity, R.id.id_pagers))));
		return activity;
	}

	private static String text(PictureActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ViewPager pager(PictureActivity activity) {
		return (ViewPager) activity.findViewById(R.id.id_viewpager);
	}

	/** Moves the pager one page at a time, as swipes do. */
	private static void swipeTo(ViewPager pager, int position) throws Exception {
		// Each step moves exactly one page toward the target without smooth scrolling, then idles
		// so the pager can add and drop its neighbouring pages as real swipes would. For example,
		// going from 3 to 0 visits 2, then 1, then 0.
		while (pager.getCurrentItem() != position) {
			pager.setCurrentItem(pager.getCurrentItem() + (position > pager.getCurrentItem() ? 1 : -1), false);
			AppTestSupport.idleUntil(() -> true);
		}
	}

	/** Whether the pager's picture pages show just these pictures (the stand-in's differ in width). */
	private static boolean showsPictures(ViewPager pager, Integer... widths) {
		// Only children that hold a zoom image count, so a page without one, such as the last
		// page, is ignored. A drawable that is not yet a bitmap adds 0, which keeps the set
		// unequal until loading ends. Using a set makes order irrelevant.
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.my_zoomimageview);
			if (image != null) {
				shown.add(image.getDrawable() instanceof BitmapDrawable
						? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0);
			}
		}
		return shown.equals(new HashSet<Integer>(Arrays.asList(widths)));
	}

	/** How far the overlay's running animation leaves it moved down (negative: up). */
	private static float endShift(View overlay) {
		// The animation changes only what is drawn, so it is replayed here instead of reading the
		// view's position. initialize takes the view size and 480 by 800 as the parent size.
		// Starting at 0 and sampling at the duration gives the final frame, and MTRANS_Y is its
		// vertical translation.
		Animation animation = overlay.getAnimation();
		animation.initialize(overlay.getWidth(), overlay.getHeight(), 480, 800);
		animation.setStartTime(0);
		Transformation t = new Transformation();
		animation.getTransformation(animation.getDuration(), t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	@Test
	public void opensTheSetWithItsPicturesAndTheirText() throws Exception {
		// This must be false before opening, so that the true afterwards proves that opening wrote
		// the key.
		assertFalse(FileUtils.isReaded("", "32004"));
		PictureActivity activity = open();
		assertTrue(FileUtils.isReaded("", "32004")); // the home screen's row greys by this key
		assertEquals("图说：一座县城的快递站", text(activity, R.id.id_title_txt));
		assertEquals("清晨六点，第一车包裹到站。", text(activity, R.id.content));
		assertEquals("5", text(activity, R.id.comment_num));
		assertEquals("18", text(activity, R.id.id_praise_txt));
		final ViewPager pager = pager(activity);
		// Four pages: the three pictures plus the closing recommendation page.
		assertEquals(4, pager.getAdapter().getCount());
		// Only two pictures show at open because the pager builds just the current page and its
		// neighbour. Widths 64 and 80 are pictures 1 and 2.
		assertTrue(AppTestSupport.idleUntil(() -> showsPictures(pager, 64, 80)));

		swipeTo(pager, 1);
		// Moving to page 1 updates both the counter and the caption.
		assertEquals("2 / 3", text(activity, R.id.id_pagers));
		assertEquals("分拣员按乡镇把包裹分上货架。", text(activity, R.id.content));
	}

	@Test
	public void aTapOnThePictureHidesTheOverlaysAndTheNextShowsThem() throws Exception {
		PictureActivity activity = open();
		View image = pager(activity).getChildAt(0).findViewById(R.id.my_zoomimageview);
		View title = activity.findViewById(R.id.id_title);
		View text = activity.findViewById(R.id.titles);

		// On the first tap, the title bar's animation ends one full height up and the text panel's
		// one full height down, so both leave the screen. The 0.5 tolerance absorbs float
		// rounding. The second tap's animations end at 0, back in place.
		tap(image);
		assertEquals(-title.getHeight(), endShift(title), 0.5f);
		assertEquals(text.getHeight(), endShift(text), 0.5f);
		tap(image);
		assertEquals(0f, endShift(title), 0.5f);
		assertEquals(0f, endShift(text), 0.5f);
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a single tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void theLastPageOpensARecommendedSetAndGoesBack() throws Exception {
		PictureActivity activity = open();
		// Page 3 is the last page, which holds no picture, and the title overlay is gone there.
		swipeTo(pager(activity), 3);
		assertEquals(View.GONE, activity.findViewById(R.id.id_title).getVisibility());
		View last = pager(activity).findViewById(R.id.morets_chlid2);
		assertEquals("图说：义乌小商品城的清晨", ((TextView) last.findViewById(R.id.morets_chlid2_txt)).getText());

		last.performClick();
		// The started intent carries the recommended set's id and title, plus the same icon this
		// set was opened with.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(32006, started.getIntExtra("id", 0));
		assertEquals("图说：义乌小商品城的清晨", started.getStringExtra("title"));
		assertEquals("http://www.news.example/images/picturesay/ps_icon.png", started.getStringExtra("icon"));

		// The back control on the last page finishes the whole screen instead of returning to page
		// 2.
		pager(activity).findViewById(R.id.last_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swipingToTheEndBackAndOnKeepsTheRightPages() throws Exception {
		PictureActivity activity = open();
		final ViewPager pager = pager(activity);
		// Going to the end, back to the start, then to page 2 makes pages get destroyed and
		// rebuilt in both directions. At page 2 the pager keeps pages 1, 2 and 3, hence three
		// children, showing widths 80 and 96.
		swipeTo(pager, 3);
		swipeTo(pager, 0);
		swipeTo(pager, 2);
		// Pages 1 and 2, and the last page.
		assertTrue(AppTestSupport.idleUntil(() -> showsPictures(pager, 80, 96)));
		assertEquals(3, pager.getChildCount());
	}

	@Test
	public void praiseIsSentOnceAndShowsTheCountPlusOne() throws Exception {
		final PictureActivity activity = open();
		// The first click raises the shown count from 18 to 19 once the answer arrives. The repeat
		// click on the same screen, and the click on a freshly opened one, must not send again.
		activity.findViewById(R.id.id_praise).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "19".equals(text(activity, R.id.id_praise_txt))));
		activity.findViewById(R.id.id_praise).performClick();
		PictureActivity again = open();
		again.findViewById(R.id.id_praise).performClick();
		// Time for an answer that a second request would bring.
		final long end = System.currentTimeMillis() + 500;
		AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);

		// The provider keeps a row per praised article, so a count of 1 after three clicks shows
		// the praise was recorded exactly once.
		Cursor cursor = activity.getContentResolver().query(Ebnews.SayGoodListArticles.CONTENT_URI, null,
				"articleId=?", new String[] { "32004" }, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void withoutNetworkTheDialogShowsAndTheScreenStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity shows the unavailable-network dialog, stays open and
		// never gives the pager an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
		intent.putExtra("id", 32004);
		PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
		// The result is not asserted, because the lines below fail anyway if no dialog appeared.
		AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.unavailable_network),
				((TextView) dialog.findViewById(R.id.dialog_tv)).getText().toString());
		assertFalse(activity.isFinishing());
		assertNull(pager(activity).getAdapter());
	}
}
