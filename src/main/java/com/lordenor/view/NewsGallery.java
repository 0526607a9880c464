/*
 * Shows an endless, swipeable banner carousel built from three panels whose scroll offsets place
 * them as the previous, current and next item around viewNumber. A drag moves all three panels
 * together. On release, processScrollSnap picks a direction from how far the current panel moved.
 * processGesture then rotates viewNumber and position, refills the panel that left the far side
 * from the adapter, and starts ScrollAnimation to settle the panels. A Timer posts to a Handler
 * that calls moveNext; a touch cancels it and a release reschedules it.
 */
package com.lordenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenor.BaseActivity;
import com.lordenor.R;
import com.lordenor.data.Entry;
import com.lordenor.data.HeadlineListBean;
import com.lordenor.data.HeadlineListItem;
import com.lordenor.data.IListItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewsGallery extends FrameLayout {

	private Adapter adapter;

	private Context context;

	private int width = 0;

	/**
	 * Adapter index shown in the current panel; it wraps between 0 and length.
	 */
	private int position;

	/**
	 * Index of the last adapter item, so five items give 4; a null or empty adapter gives 0, the
	 * same as a one-item adapter.
	 */
	private int length = 0;

	/**
	 * Three panels reused in a ring; viewNumber picks the one currently centered.
	 */
	private SingleView[] singleView;

	private int viewNumber;

	/**
	 * Pending page move: 1 toward the previous item, -1 toward the next, 0 for none;
	 * processGesture consumes it and resets it to 0.
	 */
	private int direction = 0;

	private GestureDetector galleryGestureDetector;

	private ScrollAnimation scrollAnimation;

	private Interpolator interpolator;

	/**
	 * Set to -1 for a leftward swipe and 1 for a rightward one; this class only writes it.
	 */
	public int directionForScrollView = 1;

	public boolean isTouch = false;

	private boolean isDragging = false;

	/**
	 * The snap threshold is width minus width times this ratio, so with 0.5 and width 400 a drag
	 * must move the panel 200 px to turn the page.
	 */
	private float snapBorderRatio = 0.5f;

	/**
	 * Gap in pixels between neighbouring panels, added to each panel's one-width offset.
	 */
	private int paddingWidth = 5;

	/**
	 * Drag start time and the panel offset at that moment, captured on the first move of a drag
	 * and used to cap drag speed.
	 */
	private long scrollTimeamp = 0;

	private float curretnOffset = 0;

	/**
	 * Length of the settle animation in ms; onScroll also derives its drag speed cap from it.
	 */
	private int animationDuration = 250;

	ItemChange ic;

	OnItemClick itemClick;

	public NewsGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.position = 0;
		this.viewNumber = 0;

		// Each SingleView adds its own RelativeLayout to this frame, so the frame holds these
		// three panels as children.
		singleView = new SingleView[3];
		singleView[0] = new SingleView(0, this);
		singleView[1] = new SingleView(1, this);
		singleView[2] = new SingleView(2, this);

		galleryGestureDetector = new GestureDetector(
				new GalleryGestureDetector());
		scrollAnimation = new ScrollAnimation();

		interpolator = AnimationUtils.loadInterpolator(context,
				android.R.anim.decelerate_interpolator);

		// The first auto-advance fires after 3 s and then every 5 s; later restarts use a 3 s
		// period.
		timer = new Timer();
		timer.schedule(new AutoMove(), 3000, 5000);

	}

	private Timer timer;

	private float xPre = 0;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Offsets, snapping and drag limits all read this cached width, which stays 0 until the
		// first layout.
		this.width = (right - left);

		if (changed) {
			singleView[0].setOffset(0, 0, viewNumber);
			singleView[1].setOffset(0, 0, viewNumber);
			singleView[2].setOffset(0, 0, viewNumber);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		if (galleryGestureDetector != null) {
			// The detector runs first, so on a fling release moveNext or movePrevious has already
			// cleared isTouch and isDragging, and the snap below is skipped.
			result = galleryGestureDetector.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			xPre = event.getX();
		}
		// A cancel, as when a parent takes over the gesture, ends the touch like a release but taps
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

			float xNow = event.getX();
			// A release within MIN_MOVE pixels of the press counts as a tap on the current item,
			// even when the same gesture is also handled as a drag.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(xNow - xPre) <= MIN_MOVE
					&& itemClick != null) {
				itemClick.click(position);
			}

			if (isTouch || isDragging) {
				// If the panel moved less than the threshold, direction stays 0 and processGesture
				// just animates the panels back to rest.
				processScrollSnap();
				processGesture();
			}

			isTouch = false;

			// Without the detector (one banner or none) auto-advance stays stopped.
			if (galleryGestureDetector != null) {
				if (timer == null) {
					timer = new Timer();
				}
				timer.schedule(new AutoMove(), 3000, 3000);
			}
		}

		return result;
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and the next start creates
	 * a new one.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new AutoMove(), 3000, 3000);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// An earlier adapter with one banner or none turned swipes and auto-advance off. They start
		// again here, and getView turns them off again if this adapter too has one or none.
		if (galleryGestureDetector == null) {
			galleryGestureDetector = new GestureDetector(new GalleryGestureDetector());
			startTimer();
		}

		if (this.adapter == null) {
			this.length = 0;
		} else {
			this.length = (adapter.getCount() == 0) ? 0
					: (adapter.getCount() - 1);
		}

		this.position = 0;
		this.viewNumber = 0;

		// Panel 0 takes item 0, panel 1 its next item and panel 2 its previous one, which matches
		// viewNumber 0, where panel 2 is the previous panel.
		singleView[0].recycleView(position);
		singleView[1].recycleView(getNextPosition(position));
		singleView[2].recycleView(getPrevPosition(position));

		singleView[0].setOffset(0, 0, viewNumber);
		singleView[1].setOffset(0, 0, viewNumber);
		singleView[2].setOffset(0, 0, viewNumber);	
	}

	/**
	 * Wraps below 0 to length; with length 4, the item before 0 is 4.
	 */
	private int getPrevPosition(int position) {
		int result = position - 1;
		if (result < 0) {
			result = this.length;
		}
		return result;
	}

	private int getNextPosition(int position) {
		int result = position + 1;
		if (result > this.length) {
			result = 0 ;
		}
		return result;
	}

	private int getPrevViewNumber(int number) {
		return (number == 0) ? 2 : number - 1;
	}

	private int getNextViewNumber(int number) {
		return (number == 2) ? 0 : number + 1;
	}

	/**
	 * Resting scroll offset of a panel relative to the centered one: width plus padding for the
	 * previous panel, its negative for the next, 0 for itself. Width 400 gives 405, -405 and 0.
	 * Because scrollTo moves content the opposite way, the previous panel is drawn on the left and
	 * the next on the right.
	 */
	public int getViewOffset(int relativeViewNumber, int currentViewNumber) {
		int result = width + paddingWidth;

		if (relativeViewNumber == getPrevViewNumber(currentViewNumber)) {
			// the previous view keeps the positive offset
		} else if (relativeViewNumber == getNextViewNumber(currentViewNumber)) {
			result *= -1;
		} else {
			result = 0;
		}

		return result;
	}

	public void movePrevious() {
		this.direction = 1;

		processGesture();
	}

	public void moveNext() {
		this.direction = -1;

		processGesture();
	}

	private void processGesture() {
		int newViewNumber = this.viewNumber;
		int recycleViewNumber = 0;
		int recyclePosition = 0;

		isTouch = false;
		isDragging = false;

		if (direction > 0) {
			newViewNumber = getPrevViewNumber(this.viewNumber);

			this.position = getPrevPosition(this.position);

			recycleViewNumber = getNextViewNumber(this.viewNumber);
			recyclePosition = getPrevPosition(this.position);
		}

		if (direction < 0) {
			// Example: at viewNumber 0 and position 0, moving next centers panel 1 on item 1, and
			// panel 2, the old previous panel, is refilled with item 2 to become the new next
			// panel.
			newViewNumber = getNextViewNumber(this.viewNumber);

			this.position = getNextPosition(this.position);

			recycleViewNumber = getPrevViewNumber(this.viewNumber);
			recyclePosition = getNextPosition(this.position);
		}

		// The listener is also called when direction is 0 and the position has not changed.
		if (ic != null) {
			ic.change(this.position);
		}

		if (newViewNumber != this.viewNumber) {
			this.viewNumber = newViewNumber;
			
			singleView[recycleViewNumber].recycleView(recyclePosition);
		}

		singleView[this.viewNumber].requestFocus();

		// Started on the gallery itself; the animation only changes the panels' scroll offsets.
		scrollAnimation.initAnimation(this.viewNumber);
		startAnimation(scrollAnimation);

		direction = 0;
	}

	/**
	 * With width 400 the threshold is 200, so an offset of 250 (dragged left) selects next and
	 * -250 selects previous. Anything in between leaves direction as it was, which onDown set to
	 * 0.
	 */
	void processScrollSnap() {

		float rollEdgeWidth = width * snapBorderRatio;
		int rollOffset = width - (int) rollEdgeWidth;

		int currentOffset = singleView[viewNumber].getCurrentOffset();

		if (currentOffset <= rollOffset * -1) {
			direction = 1;
		}

		if (currentOffset >= rollOffset) {
			direction = -1;
		}
	}

	private class GalleryGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {

			// Auto-advance stops while a finger is down so it cannot turn the page mid-touch; the
			// release reschedules it.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			isTouch = true;
			direction = 0;
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// Taps are reported from onTouchEvent instead, so this only clears any pending move.
			direction = 0;

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			if (e2.getAction() == MotionEvent.ACTION_MOVE) {

				if (e1.getX() - e2.getX() > MIN_MOVE) {
					directionForScrollView = -1;
				}
				if (e2.getX() - e1.getX() > MIN_MOVE) {
					directionForScrollView = 1;
				}

				// The first move records the start time and the panel's offset, which may be
				// partway through an animation, so the drag continues from where the panels are.
				if (!isDragging) {
					isTouch = true;
					isDragging = true;

					direction = 0;
					scrollTimeamp = System.currentTimeMillis();
					curretnOffset = singleView[viewNumber].getCurrentOffset();
				}

				// Limits the drag to the speed of a full-width settle: width 400 over 250 ms
				// allows 1600 px/s, so 100 ms into a drag the offset can differ by at most 160 px.
				float maxSpeed = width / (animationDuration / 1000F);
				long timeDelta = System.currentTimeMillis() - scrollTimeamp;
				float maxDistance = maxSpeed * (timeDelta / 1000F);

				// Positive when the finger moved left, which scrolls content left and reveals the
				// next panel.
				float distance = e1.getX() - e2.getX();
				if (distance < (-1 * maxDistance)) {
					distance = -1 * maxDistance;
				}
				if (distance > maxDistance) {
					distance = maxDistance;
				}

				int offset = Math.round(curretnOffset + distance);

				if (offset >= width) {
					offset = width;
				}
				if (offset <= width * -1) {
					offset = width * -1;
				}

				// All three panels take the same offset on top of their resting places, so they
				// move as one strip.
				singleView[0].setOffset(offset, 0, viewNumber);
				singleView[1].setOffset(offset, 0, viewNumber);
				singleView[2].setOffset(offset, 0, viewNumber);

			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Cancels any pending move and settles the panels at rest; it also clears the touch
			// flags, so the release does not snap.
			direction = 0;
			processGesture();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Flings shorter than MIN_MOVE leave the touch flags set, so the release snaps by
			// distance instead.
			if (e1.getX() - e2.getX() > MIN_MOVE) {
				directionForScrollView = -1;
				moveNext();
			}

			if (e2.getX() - e1.getX() > MIN_MOVE) {
				directionForScrollView = 1;
				movePrevious();
			}

			return false;
		}
	}

	// 选择方向之间移动的最小距离
	private final int MIN_MOVE = 30;

	/**
	 * 如果有横向移动，则不要过度动画
	 * 
	 */

	private class ScrollAnimation extends Animation {
		/**
		 * State of the settle animation: the centered panel it targets, its start and end offsets,
		 * and whether it is still running.
		 */
		private int currentView = 0;
		private int initialOffset = 0;
		private int targetOffset = 0;
		private int distance = 0;
		private boolean isRunning = false;

		public void initAnimation(int relativeViewNumber) {
			// When a new move goes the same way as an unfinished animation, the panels first jump
			// to that animation's end, so the new one starts from a settled layout.
			if (this.currentView != relativeViewNumber) {
				if (isRunning) {
					int movementDirection;
					if (relativeViewNumber == getPrevViewNumber(this.currentView)) {
						movementDirection = 1;
					} else {
						movementDirection = -1;
					}
					int animationDirection;
					if (distance < 0) {
						animationDirection = 1;
					} else {
						animationDirection = -1;
					}
					if (movementDirection == animationDirection) {
						singleView[0].setOffset(targetOffset, 0,
								this.currentView);
						singleView[1].setOffset(targetOffset, 0,
								this.currentView);
						singleView[2].setOffset(targetOffset, 0,
								this.currentView);
					}
				}
				this.currentView = relativeViewNumber;
			}
			// The new current panel's scroll position becomes the start offset, and the target is
			// always 0 because a panel's offset against itself is 0. Example: width 400, a 250 px
			// left drag, then moveNext leaves panel 1 at -155, so all panels move 155 px to rest.
			this.initialOffset = singleView[this.currentView]
					.getCurrentOffset();
			this.targetOffset = getViewOffset(this.currentView,
					this.currentView);
			distance = targetOffset - initialOffset;

			this.setDuration(animationDuration);
			this.setInterpolator(interpolator);
			this.isRunning = true;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Clamped to 1 in case the interpolator overshoots.
			float operationTime = interpolatedTime;
			if (operationTime > 1F)
				operationTime = 1F;

			int offset = initialOffset + (int) (distance * operationTime);
			for (int i = 0; i < 3; i++) {
				if (distance != 0) {
					singleView[i].setOffset(offset, 0, this.currentView);
				}
			}
		}

		@Override
		public boolean getTransformation(long currentTime,
				Transformation outTransformation) {
			boolean more = super.getTransformation(currentTime,
					outTransformation);
			// At the end every panel is set exactly to the target, so rounding in earlier frames
			// leaves no gap.
			if (!more) {
				singleView[0].setOffset(targetOffset, 0, this.currentView);
				singleView[1].setOffset(targetOffset, 0, this.currentView);
				singleView[2].setOffset(targetOffset, 0, this.currentView);

				isRunning = false;
			}
			// A touch or drag stops the animation where it is, leaving the panels for the gesture
			// to move.
			if (more == false || isTouch == true || isDragging == true) {
				more = false;
			}
			return more;
		}
	}

	/**
	 * One panel: a full-size RelativeLayout holding the adapter's view, positioned by scrolling
	 * its content.
	 */
	private class SingleView {
		private int viewNumber;

		private RelativeLayout linView;

		private View view;

		SingleView(int viewNumber, FrameLayout parentView) {
			this.viewNumber = viewNumber;

			linView = new RelativeLayout(context);
			android.widget.RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			linView.setLayoutParams(layout);

			parentView.addView(linView);
		}

		/**
		 * Passes the old view to the adapter as convertView for reuse. A null adapter or an
		 * out-of-range position re-adds the old view unchanged. If the read_mode_img preference is
		 * "true" or absent the view is centered; otherwise default layout parameters apply.
		 */
		public void recycleView(int position) {
			// 使用缓存重新创建View
			if (view != null) {
				linView.removeView(view);
			}

			if((adapter != null) && (position >= 0) && (position <= length))
				view = adapter.getView(position, view, linView);
			
			if(view != null){
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
				boolean isReadImg = context.getSharedPreferences("read_mode", Context.MODE_PRIVATE)
						.getString("read_mode_img", "true")
						.equals("true");
				if(isReadImg){
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					linView.addView(view, lp);
				}else{
					linView.addView(view);
				}
			}

		}

		/**
		 * Scrolls to this panel's resting offset against currentViewNumber plus x; y is passed
		 * straight through.
		 */
		public void setOffset(int x, int y, int currentViewNumber) {
			linView.scrollTo(getViewOffset(this.viewNumber, currentViewNumber)
					+ x, y);

		}

		public int getCurrentOffset() {
			return linView.getScrollX();
		}

		public void requestFocus() {
			linView.requestFocus();
		}
	}

	/**
	 * Called with the position after every processGesture run.
	 */
	public static interface ItemChange {
		public void change(int position);
	}

	/**
	 * Called with the current position when a release lands within MIN_MOVE of the press.
	 */
	public static interface OnItemClick {
		public void click(int position);
	}

	public void setOnItemChanged(ItemChange ic) {
		this.ic = ic;
	}

	public void setOnItemClick(OnItemClick itemclick) {
		this.itemClick = itemclick;
	}

	/**
	 * Used to generate a dynamic picture points
	 * 
	 * @param count
	 *            (picture quantity)
	 * @param curN
	 *            (Select position)
	 */

	@SuppressWarnings("deprecation")
	public static Bitmap drawPoint(int count, int curN, Context context,
			int imgNormal, int imgCur, int size, int height) {

		// Both resources must be BitmapDrawables or the cast fails. The strip is count times size
		// wide, with indicator i at x = i*size: count 4 and size 20 give 80 px with curN 2 at x
		// 40. A curN outside the range draws every indicator as normal.
		Bitmap imgN = ((BitmapDrawable) context.getResources().getDrawable(
				imgNormal)).getBitmap();
		Bitmap imgC = ((BitmapDrawable) context.getResources().getDrawable(
				imgCur)).getBitmap();

		Bitmap icom = Bitmap.createBitmap(count * size, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icom);
		int offset = 0;
		for (int i = 0; i < count; i++) {
			if (i == curN) {
				canvas.drawBitmap(imgC, offset, 0, null);
			} else {
				canvas.drawBitmap(imgN, offset, 0, null);
			}
			offset += size;
		}
		return icom;
	}
	
	/**
	 * Inner class of the gallery, so getView can clear the enclosing gallery's gesture detector.
	 */
	public class SpecialTopicGalleryAdapter extends BaseAdapter {

		private BaseActivity mActivity;

		private int gallerySize;

		private NewsGallery gallery;
		
		private ArrayList homeBanner;

		public SpecialTopicGalleryAdapter(ArrayList data,
				NewsGallery gallery, BaseActivity baseActivity) {
			mActivity = baseActivity;
			this.gallery = gallery;
			homeBanner = data;
		}

		@Override
		public int getCount() {
			// Reports the largest multiple of the banner count up to Integer.MAX_VALUE, so the
			// gallery treats the list as endless and the item before position 0 is the last banner.
			// getView maps each position onto the banners with pos % size.
			return homeBanner.size() == 0 ? Integer.MAX_VALUE
					: Integer.MAX_VALUE - Integer.MAX_VALUE % homeBanner.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Read on every call, so a changed preference applies to the next view built.
			boolean isReadImg = context.getSharedPreferences("read_mode", Context.MODE_PRIVATE)
					.getString("read_mode_img", "true")
					.equals("true");

			ImageView image = convertView != null ? (ImageView) convertView
					: new ImageView(context);
			
			if (pos < 0) {
				pos = gallerySize;
			}
			
			// One banner or none turns paging off: the passed gallery's timer stops and the
			// enclosing gallery's detector is cleared, which onTouchEvent and setAdapter check.
			if(homeBanner.size() != 0){
				if(homeBanner.size() == 1){
					gallery.stopTimer();
					galleryGestureDetector = null;
				}
				// Maps the endless position onto the list; position 7 with three banners shows
				// banner 1.
				IListItem picObj = (IListItem) homeBanner.get((pos) % homeBanner.size());
				
				HeadlineListItem headlineListItem = null;
				if (picObj instanceof HeadlineListItem) {
					headlineListItem = (HeadlineListItem) picObj;
				}
				
				Entry entry = null;
				if (headlineListItem != null) {
					entry = headlineListItem.getEntry();
				}
				
				// Only headline items whose entry is one of these four kinds get an icon. Other
				// items, and every item when images are off, return the image view with no new
				// image loaded.
				if (entry != null) {
					if (entry instanceof HeadlineListBean.FocusArticleEntry) {
						final HeadlineListBean.FocusArticleEntry m = (HeadlineListBean.FocusArticleEntry) entry;
						if (isReadImg) {
							mActivity.inflateImage(m.getIcon(), image,
									R.drawable.gallery_ebrun, R.drawable.gallery_ebrun);
						}
					} else if (entry instanceof HeadlineListBean.FocusArticleAdEntry) {
						final HeadlineListBean.FocusArticleAdEntry m = (HeadlineListBean.FocusArticleAdEntry) entry;
						if (isReadImg) {
							mActivity.inflateImage(m.getIcon(), image,
									R.drawable.gallery_ebrun, R.drawable.gallery_ebrun);
						}
					} else if (entry instanceof HeadlineListBean.FocusTopicEntry) {
						final HeadlineListBean.FocusTopicEntry m = (HeadlineListBean.FocusTopicEntry) entry;
						if (isReadImg) {
							mActivity.inflateImage(m.getIcon(), image,
									R.drawable.gallery_ebrun, R.drawable.gallery_ebrun);
						}
					} else if (entry instanceof HeadlineListBean.FocusUrlAdEntry) {
						final HeadlineListBean.FocusUrlAdEntry m = (HeadlineListBean.FocusUrlAdEntry) entry;
						if (isReadImg) {
							mActivity.inflateImage(m.getIcon(), image,
									R.drawable.gallery_ebrun, R.drawable.gallery_ebrun);
						}
					}
				}
				
			} else {
				gallery.stopTimer();
				galleryGestureDetector = null;
			}
			
			return image;
		}

	}
	
	/**
	 * Runs on the Timer's own thread, so it only sends a message and leaves the page move to the
	 * handler.
	 */
	private class AutoMove extends TimerTask {

		public void run() {
			handler.sendEmptyMessage(0);
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// 使改变View UI的代码在主线程中执行
			moveNext();

		};
	};

}
