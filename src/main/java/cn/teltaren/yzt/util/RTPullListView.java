package cn.teltaren.yzt.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.teltaren.yzt.R;

/**
 * A ListView with one pull-to-refresh header (row 0, so data rows start at position 1).
 * Pulled down from the top past the header's height and let go, it shows the header and calls
 * onRefresh; onRefreshComplete hides the header again.
 */
public class RTPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private View headView;
	private int headHeight, contentHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.headloading, this, false);
		// a ListView lays a row of height 0 out at its content's height: the header is hidden
		// by a negative top padding instead
		headHeight = headView.getLayoutParams().height;
		headView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		headView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		contentHeight = headView.getMeasuredHeight();
		showHead(0);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		showHead(0);
	}

	private void showHead(int height) {
		headView.setPadding(0, height - contentHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				int pulled = (int) (ev.getY() - startY) / 2;
				if (pulled > 0) {
					state = pulled >= headHeight ? RELEASE : PULL;
					showHead(Math.min(pulled, headHeight));
					break;
				}
				if (state != DONE) {
					onRefreshComplete();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				state = REFRESHING;
				showHead(headHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
