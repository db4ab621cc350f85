/*
 * Pull-to-refresh container: a LinearLayout whose first child is an inflated header hidden above
 * the top by a negative top margin. onInterceptTouchEvent takes over a downward drag only when the
 * content child is at its top; onTouchEvent then moves the header by 0.3 of each finger step. On
 * release the header is either animated fully into view with the RefreshListener called, or
 * animated back out. Outside dragging, a Scroller stepped in computeScroll drives the margin, and
 * finishRefresh hides the header and re-enables touch handling.
 */
package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.teltaren.yzt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新功能的自定义ScrollView
 */
public class RTPullScrollView extends LinearLayout {

    private static final String TAG = "LILITH";
    /**
     * 拦截触摸事件所需的最小下拉距离
     */
    private static final float MIN_MOVE_DISTANCE = 5F;
    /**
     * 下拉可准备刷新的状态 : 下拉可准备刷新
     */
    private static final String REFRESH_DOWN_TEXT = "下拉可准备执行刷新";
    /**
     * 下拉释放刷新的状态 ： 释放后执行刷新
     */
    private static final String REFRESH_RELEASE_TEXT = "释放后执行刷新";

    /**
     * 滑动状态改变接口
     */
    private RefreshListener refreshListener;

    private Context mContext;

    /**
     * 顶部刷新的组件
     */
    private View refreshView;
    /**
     * 刷新头部视图
     */
    private View headView;
    /**
     * 手指拖动滑动按下的Y值
     */
    private int lastY;
    /**
     * 滑动到目标位置的状态
     */
    enum Status {
        NORMAL, DRAGGING, REFRESHING
    }

    /**
     * 滑动状态变量
     */
    private Status status = Status.NORMAL;
    /**
     * 刷新组件回弹的滚动器
     */
    private Scroller scroller;
    /**
     * 下拉刷新组件高度 ：60dip
     */
    private int refreshTargetTop = -60;
    /**
     * 下拉刷新文字提示
     */
    private String downCanRefreshText;
    private String releaseCanRefreshText;
    private String refreshTime;
    /**
     * 时间更新格式
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Like the AttributeSet constructor, this constructor runs init(), which adds the header and
     * creates the scroller.
     */
    public RTPullScrollView(Context context) {
        super(context);
        this.mContext = context;
        this.init();
    }

    public RTPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.init();
    }

    private void init() {
        // Converts -60dp to pixels once; the result is the hidden top margin and, negated, the
        // header height.
        refreshTargetTop = getPixelByDip(mContext, refreshTargetTop);
        this.scroller = new Scroller(mContext);
        // 获取下拉刷新组件
        refreshView = LayoutInflater.from(mContext).inflate(R.layout.headloading, null);
        // 设置下拉刷新组件
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -refreshTargetTop);
        // The header is laid out wholly above the top edge, and since it is added during
        // construction before any XML children, it stays child 0 with the content at index 1,
        // which canScroll relies on.
        lp.topMargin = refreshTargetTop;
        lp.gravity = Gravity.CENTER;

        /*
		 * 在滑动项之前加入下拉刷新布局
		 */
        addView(refreshView, lp);
        /*
		 * 加入刷新时间 刷新时间的格式 ==>  更新于：1989-12-24 12:12:12
		 */
        downCanRefreshText = REFRESH_DOWN_TEXT;
        releaseCanRefreshText = REFRESH_RELEASE_TEXT;
        refreshTime = "1989-12-24 12:12:12";
        // 更新组件上的刷新时间
        if (null != refreshTime) {
            setRefreshTime(refreshTime);
        }
    }
    /**
     * 设置刷新提示文字
     */

    private void setRefreshText(String text) {
        Log.i(TAG, "------>setRefreshText");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While REFRESHING every event is declined, so drags are ignored until finishRefresh
        // resets the status; declining ACTION_DOWN also stops later events of that gesture
        // arriving here.
        boolean b = status != Status.REFRESHING;
        if (b) {
            int y = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "MotionEvent.ACTION_DOWN");
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "MotionEvent.ACTION_UP");
                    fling();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    status = Status.NORMAL;
                    returnInitState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动过程中把自己的头给隐藏了
                    if(headView!=null){
                        headView.setVisibility(GONE);
                    }
                    Log.i(TAG, "MotionEvent.ACTION_MOVE");
                    int m = y - lastY;
                    doMovement(m);
                    lastY = y;
                    break;
            }
        }
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int y = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int m = y - lastY;
                lastY = y;
                // m is the step since the previous event in raw pixels, not the total since
                // ACTION_DOWN, so one move must exceed 5px downward; upward moves are left to the
                // children.
                if (m > MIN_MOVE_DISTANCE && canScroll()) {
                    Log.i(TAG, "canScroll");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        return false;
    }

    private void fling() {
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        // Refresh needs the margin above 0; from -60dp with the 0.3 factor in doMovement that
        // takes over 200dp of net downward finger travel.
        if (lp.topMargin > 0) {
            status = Status.REFRESHING;
            Log.i(TAG, "fling ----->REFRESHING");
            refresh();
        } else {
            Log.i(TAG, "fling ----->NORMAL");
            status = Status.NORMAL;
            returnInitState();
        }
    }

    /**
     * 恢复到初始状态
     */
    private void returnInitState() {
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int i = lp.topMargin;
        Log.i(TAG, "returnInitState top = " + i);
        // startScroll takes a distance, so this aims at i + refreshTargetTop, past the hidden
        // position; computeScroll clamps each step, e.g. from -20dp it aims at -80dp and the
        // margin holds at -60dp.
        scroller.startScroll(0, i, 0, refreshTargetTop);
        invalidate();
    }

    /**
     * 刷新状态
     */
    public void refresh() {
        Log.i(TAG, " ---> refresh()");
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int i1 = lp.topMargin;
        // Ends at margin 0 with the header fully shown, calling the listener at once rather than
        // after the animation; status is not set here, only fling sets REFRESHING.
        scroller.startScroll(0, i1, 0, 0 - i1);
        invalidate();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }


    
    /**
     * 等待刷新状态
     */
    public void showrefreshing() {
        Log.i(TAG, " ---> refresh()");
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int i1 = lp.topMargin;
        refreshView.setLayoutParams(lp);
        scroller.startScroll(0, i1, 0, 0 - i1);
        invalidate();
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            Log.i(TAG, "----->computeScroll()");
            int i1 = scroller.getCurrY();
            LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
            // Runs during drawing; each step copies the Scroller's Y into the header margin, never
            // below refreshTargetTop, and postInvalidate schedules the next step until the
            // animation ends.
            int k = Math.max(i1, refreshTargetTop);
            lp.topMargin = k;
            refreshView.setLayoutParams(lp);
            postInvalidate();
        }
    }

    private void doMovement(int moveY) {
        status = Status.DRAGGING;
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        //改变下拉刷新组件的位移
        lp.topMargin = (int) (lp.topMargin + moveY * 0.3F);
        refreshView.setLayoutParams(lp);
        refreshView.invalidate();
        invalidate();
    }

    
    /**
     *  设置拖动时要隐藏的头部视图
     */
    public void setHeadView(View headView){
        this.headView=headView;
    }
    /**
     * 设置刷新时间
     */
    public void setRefreshTime(String time) {
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    /*
     * 更新刷新时间
	 */
    private void refreshTimeBySystem() {
        String dateStr = dateFormat.format(new Date());
        setRefreshText("更新于:" + dateStr);
    }

    /**
     * 结束刷新
     */
    public void finishRefresh() {
        Log.i(TAG, "------->finishRefresh()");
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int i1 = lp.topMargin;
        refreshTimeBySystem();
        // From margin 0 this relative scroll ends exactly at refreshTargetTop; status returns to
        // NORMAL immediately, before the animation ends.
        scroller.startScroll(0, i1, 0, refreshTargetTop);
        invalidate();
        status = Status.NORMAL;
    }

    /**
     * 判断第一个itemView是否在屏幕第一个位置
     */
    private boolean canScroll() {
        // No content child, or one that is neither a ListView nor a ScrollView, gives false, so
        // pulls are never intercepted.
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                View firstChild = ((ListView) childView).getChildAt(0);
                if (firstChild == null) {
                    // 列表为空时视为已在顶部
                    return ((ListView) childView).getFirstVisiblePosition() == 0;
                }
                int top = firstChild.getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                //滚动到顶部的条件
                return (Math.abs(top - pad) < 3
                        && ((ListView) childView).getFirstVisiblePosition() == 0);
            } else if (childView instanceof ScrollView) {
                return (((ScrollView) childView).getScrollY() == 0);
            }
        }
        return false;
    }

    public static int getPixelByDip(Context c,int pix) {
        // Adds 0.5 before the int cast, which truncates toward zero: 60 at density 1.5 gives 90,
        // -60 at density 2 gives -119.
        return (int) (c.getResources().getDisplayMetrics().density * pix + 0.5f);
    }

    /**
     * An interface published by RefreshListener for clients to implement in order to perform custom refresh code.
     */
    public interface RefreshListener {
        /**
         * Called from refresh and showrefreshing; finishRefresh must follow once the work is done,
         * since only that hides the header and resets the status.
         */
        public void onRefresh(RTPullScrollView view);
    }
}
