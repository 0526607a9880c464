/*
 * Adds a pull-down refresh header above a list or scroll child: the header is inflated and
 * inserted as child 0, with a negative top margin that hides it. onInterceptTouchEvent takes over
 * a downward drag only when child 1 is scrolled to its top. onTouchEvent then grows the header
 * margin through doMovement, switching the tip and arrow once the margin passes 0. On release,
 * fling either calls refresh, which shows progress and notifies any OnRefreshListener, or slides
 * the header back; every slide runs through the shared Scroller and computeScroll. The caller must
 * call finishRefresh to hide the header and allow new pulls.
 */
package com.lordenor.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lordenor.R;
import com.lordenor.settings.Settings;
import com.lordenor.util.DateUtils;
import com.lordenor.util.Logger;

public class PullToRefreshLinearLayout extends LinearLayout {

    private final static int RELEASE_TO_REFRESH = 0;
    private final static int PULL_TO_REFRESH = 1;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    private final static int LOADING = 4;

    private static final int RATIO = 3;

    /**
     * These four tip strings are static, so they are shared by every instance and reloaded from
     * resources each time one is constructed.
     */
    private static String LAST_UPDATE_TIME ;
    private static String REFRESH_TIP_FOR_PULL;
    private static String REFRESH_TIP_FOR_RELEASE;
    private static String REFRESH_TIP_FOR_REFRESHING;

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    private LinearLayout   headView;
    private Context mContext;

    private Long refreshTime = null;

    private boolean isRefreshEnabled = true;

    /**
     * 刷新时的listener,刷新时调用此方法自己依需要添加其他的处理方式
     */
    private OnRefreshListener refreshListener;
    private int headContentWidth;
    private int headContentHeight;
    /** 是否拖动中 */
    private boolean  isDragging = false;
    /**当刷新被触发时为true,刷新完成后为false ,Activity要获取刷新状态使用*/
    public boolean isRefreshing = false;
    private TextView downTextView;
    private int lastY;
    private ProgressBar bar;
    private TextView timeTextView;
    private ImageView refreshIndicatorView;
    /** headView滚动到最上或者最下的位置决定刷新时要滚动到一个固定的位置时使用*/
    private int   refreshTargetTop = -80;
    public PullToRefreshLinearLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    private Scroller scroller;
    /**
     * 初始化控件
     */
    private void init() {
        LAST_UPDATE_TIME = mContext.getString(R.string.last_refresh_time);
        REFRESH_TIP_FOR_PULL = mContext.getString(R.string.pull_refresh);
        REFRESH_TIP_FOR_RELEASE = mContext.getString(R.string.release_refresh);
        REFRESH_TIP_FOR_REFRESHING = mContext.getString(R.string.refreshing);
        scroller = new Scroller(mContext);
        // Added as child 0, so canScroll looks for the scrolling content at index 1.
        headView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.widget_refresh_list, null);
        headContentHeight = headView.getMeasuredHeight();
        headContentWidth  = headView.getMeasuredWidth();
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        refreshIndicatorView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        bar       = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        downTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        timeTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // Height 80 with top margin -80 keeps the header just out of view until a pull pushes the
        // margin up.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
        lp.topMargin = refreshTargetTop;
        lp.gravity = Gravity.CENTER;
        addView(headView, lp);
        // Turns the arrow from 0 to -180 degrees in 250 ms, and setFillAfter keeps it at the end
        // angle. reverseAnimation turns it back in 200 ms.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
    }

    /**
     * 手机滑动事件处理,主要处理滑动和放开2个事件
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No new pull while a refresh runs or while pulling is turned off.
        if (isRefreshing || !isRefreshEnabled) {
            return true;
        }
        // Raw screen Y, as in onInterceptTouchEvent, so a lastY stored by either method can be
        // compared with the other's.
        int y = (int) ev.getRawY();
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d("ScrollView  ACTION_MOVE");
                int moveY = y - lastY;
                // By Java precedence this reads (moveY from 0 to 5) OR not dragging.
                if (moveY  < 6 && moveY > -1 || !isDragging) {
                    doMovement(moveY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.d("ScrollView  ACTION_UP");
                // Release and cancel both settle the header, so a pull cut off by the system still
                // either refreshes or slides back.
                fling();
                break;
                default:
                    break;
        }
        return true;
    }

    /**
     * 当手指放开或者取消按下时调用来进行刷新或者恢复非刷新状态
     */
    private void fling() {
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        Logger.d("fling()" + lp.topMargin);
        // The header counts as pulled far enough only once its top margin is above 0, that is,
        // once it is fully shown and a little more.
        if (lp.topMargin > 0) {
            refresh();
        } else {
            returnInitState();
        }
    }

    /**
     * 进入非刷新状态
     */
    private void returnInitState() {
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        int topmargin = lp.topMargin;
        // Scrolls 80 px further up from the current margin, and computeScroll's clamp stops it at
        // -80. For example, from -30 the target is -110, which is held at -80.
        scroller.startScroll(0, topmargin, 0, refreshTargetTop);
        invalidate();
    }

    /**
     * 刷新状态
     * 当进入该状态时要开始显示进度条,并且执行回调方法onRefresh(); 还有其他的动画操作
     */
    private void refresh() {
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        int topmargin = lp.topMargin;
        //这样下刷新就有动画.
        {
            refreshIndicatorView.clearAnimation();
            refreshIndicatorView.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            ContentResolver resolver = mContext.getContentResolver();
            long mLastCurrentTimeMillis = 0;
            try {
                // If no time is stored yet the value stays 0, and DateUtils gets 0 as the last
                // time.
                mLastCurrentTimeMillis = Settings.getLong(resolver, "last_refresh_time");
            } catch (Settings.SettingNotFoundException e) {
                Logger.d("RefreshView获取最后一次时间时找不到Setting");
            }
            long mNowCurrentTimeMillis = System.currentTimeMillis();
            String lastTimeStr = DateUtils.getCustomDateType(mLastCurrentTimeMillis, mNowCurrentTimeMillis);
            timeTextView.setText(LAST_UPDATE_TIME +lastTimeStr);
            // The new time is saved before any listener runs, so the next refresh shows this
            // moment as the last update.
            Settings.putLong(resolver, "last_refresh_time", mNowCurrentTimeMillis);
            downTextView.setVisibility(View.VISIBLE);
            downTextView.setText(REFRESH_TIP_FOR_REFRESHING);
            // dy of -topmargin brings the header to margin 0. From a margin of 25 it scrolls up 25
            // px and stays fully visible while refreshing.
            scroller.startScroll(0, topmargin, 0, 0 -topmargin);
            invalidate();
        }

        if (refreshListener != null) {
            // isRefreshing becomes true only when a listener is set, and before it runs, so that a
            // listener that finishes at once leaves it false.
            isRefreshing = true;
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Shows the refreshing header from code without any touch and without calling the listener. It
     * sets isRefreshing, so touches are ignored until finishRefresh.
     */
    public void refreshForActivity(){
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        int topmargin = lp.topMargin;
        //这样下刷新就有动画.
        {
            refreshIndicatorView.clearAnimation();
            refreshIndicatorView.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
            timeTextView.setVisibility(View.VISIBLE);
            ContentResolver resolver = mContext.getContentResolver();
            long mLastCurrentTimeMillis = 0;
            try {
                mLastCurrentTimeMillis = Settings.getLong(resolver, "last_refresh_time");
            } catch (Settings.SettingNotFoundException e) {
                Logger.d("RefreshView获取最后一次时间时找不到Setting");
            }
            long mNowCurrentTimeMillis = System.currentTimeMillis();
            String lastTimeStr = DateUtils.getCustomDateType(mLastCurrentTimeMillis, mNowCurrentTimeMillis);
            timeTextView.setText(LAST_UPDATE_TIME +lastTimeStr);
            Settings.putLong(resolver, "last_refresh_time", mNowCurrentTimeMillis);
            downTextView.setVisibility(View.VISIBLE);
            downTextView.setText(REFRESH_TIP_FOR_REFRESHING);
            // From the hidden margin of -80 this scrolls down 80 px to 0, revealing the header.
            scroller.startScroll(0, topmargin, 0, 0 - topmargin);
            invalidate();
        }
        isRefreshing = true;
    }
    @Override
    public void computeScroll() {

        // Each frame sets the header margin from the Scroller's current Y. Calling invalidate
        // keeps frames coming until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            LayoutParams lp = (LayoutParams) headView.getLayoutParams();
            //因为上刷新处的上划是负的
            currY = Math.max(currY, refreshTargetTop);
            lp.topMargin = currY;
            headView.setLayoutParams(lp);
            headView.invalidate();
            invalidate();
        }
    }
    /**
     * 处理刚开手指开始滑动的事件,当超过一定的距离后提示松开刷新
     */
    private void doMovement(int moveY) {
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        //这是放大
        if (moveY > 0) {
            float f = lp.topMargin;
            float factor = moveY * 0.3f;
            lp.topMargin = (int)(f + factor);
            headView.setLayoutParams(lp);
            headView.invalidate();
            invalidate();
        }
        // Restores the arrow and tips and hides the progress bar, which refresh and finishRefresh
        // leave in their refreshing state.
        timeTextView.setVisibility(View.VISIBLE);
        downTextView.setVisibility(View.VISIBLE);
        refreshIndicatorView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
        // The same margin > 0 test as fling, so the tip says release exactly when letting go would
        // refresh.
        if (lp.topMargin > 0) {
            downTextView.setText(REFRESH_TIP_FOR_RELEASE);
            refreshIndicatorView.setVisibility(View.VISIBLE);
            refreshIndicatorView.clearAnimation();
            refreshIndicatorView.startAnimation(animation);
        } else {
            downTextView.setText(REFRESH_TIP_FOR_PULL);
            refreshIndicatorView.setVisibility(View.VISIBLE);
            refreshIndicatorView.clearAnimation();
            refreshIndicatorView.startAnimation(reverseAnimation);
        }
    }

    /**
     * 是否开启下拉刷新功能
     *
     * @param isEnableRefresh
     */
    public void setRefreshEnabled(boolean isEnableRefresh) {
        this.isRefreshEnabled = isEnableRefresh;
    }

    /**
     * 刷新listener
     *
     * @param refreshListener
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新完毕后收起头部
     */
    public void finishRefresh() {

        Logger.d("执行了=====finishRefresh");
        LayoutParams lp = (LayoutParams) headView.getLayoutParams();
        int topmargin = lp.topMargin;
        Logger.d("topmargin:"+topmargin);
        timeTextView.setVisibility(View.VISIBLE);
        // The scroll always starts at 0, the refreshing position, and moves 80 px up to the hidden
        // margin, whatever margin the header has now.
        scroller.startScroll(0, 0, 0, refreshTargetTop);
        invalidate();
        // Clearing this lets onTouchEvent and onInterceptTouchEvent accept a new pull.
        isRefreshing = false;
        downTextView.setText(REFRESH_TIP_FOR_PULL);
    }

    /**
     * 刷新事件接口
     *
     */
    public interface OnRefreshListener {
        /**
         * Called on the UI thread from refresh with this layout. The implementation should end
         * with finishRefresh.
         */
        public void onRefresh(PullToRefreshLinearLayout view);
    }

    // 当子View能够向上滑动时应该不拦截此事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int y = (int) ev.getRawY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Recording the down position here means the first move after interception
                // measures from where the finger went down.
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            {
                int moveY = y - lastY;
                lastY = y;
                // Only a downward step of more than 6 px with the content at its top is taken
                // over, and only while pulling is on and no refresh runs. All other gestures stay
                // with the child.
                if (moveY > 6) {
                    if (isRefreshEnabled && !isRefreshing && canScroll()) {
                        return true;
                    }
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true when the content child is at its top, so a pull may begin. Any other child
     * type, or no child besides the header, gives false and pulling never starts.
     */
    private boolean canScroll() {
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                View firstChild = ((ListView) childView).getChildAt(0);
                // 列表为空时视为已在顶部
                if (firstChild == null) {
                    return true;
                }
                int top = firstChild.getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                // For example, with list top padding 8, a first row at top 10 differs by 2 (under
                // 3) and counts as at the top if it is position 0.
                if (Math.abs(top - pad) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0) {
                    return true;
                } else {
                    return false;
                }
                
            } else if (childView instanceof ScrollView) {
                // Scroll Y 0 means the ScrollView shows the start of its content.
                if (((ScrollView) childView).getScrollY() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
