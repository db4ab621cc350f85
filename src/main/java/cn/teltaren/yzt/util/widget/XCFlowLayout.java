package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right in rows, wrapping when a row is full. With isLine set,
 * full-width children are divider lines: they take no row; line i lies under row i, or at its
 * own top margin while no row is there. After each layout the listener gets the row count
 * (at least 1 while the layout holds any child).
 */
public class XCFlowLayout extends ViewGroup {

	/** full-width children are divider lines */
	public boolean isLine;
	private LineListener lineListener;
	private int rowCount;

	public interface LineListener {
		void viewFinish(int rowNum);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineLister(LineListener lineListener) {
		this.lineListener = lineListener;
	}

	/** removes the divider lines beyond the current row count */
	public void clearLineList() {
		List<View> lines = lines();
		for (int i = Math.max(rowCount, 0); i < lines.size(); i++) {
			removeView(lines.get(i));
		}
	}

	private boolean isLineView(View child) {
		return isLine && child.getLayoutParams().width == LayoutParams.MATCH_PARENT;
	}

	private List<View> lines() {
		List<View> lines = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			if (isLineView(getChildAt(i))) {
				lines.add(getChildAt(i));
			}
		}
		return lines;
	}

	/**
	 * Places the children for a content width; returns the bottom of each row.
	 * With place false it only measures.
	 */
	private List<Integer> flow(int width, boolean place) {
		List<Integer> rowBottoms = new ArrayList<Integer>();
		int x = getPaddingLeft(), top = getPaddingTop(), rowHeight = 0;
		int right = getPaddingLeft() + width;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE || isLineView(child)) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + w > right && x > getPaddingLeft()) {
				top += rowHeight;
				rowBottoms.add(top);
				x = getPaddingLeft();
				rowHeight = 0;
			}
			if (place) {
				int l = x + lp.leftMargin, t = top + lp.topMargin;
				child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		if (x > getPaddingLeft()) {
			rowBottoms.add(top + rowHeight);
		}
		if (place) {
			List<View> lines = lines();
			for (int i = 0; i < lines.size(); i++) {
				View line = lines.get(i);
				MarginLayoutParams lp = (MarginLayoutParams) line.getLayoutParams();
				int t = i < rowBottoms.size() ? rowBottoms.get(i) : getPaddingTop() + lp.topMargin;
				line.layout(getPaddingLeft(), t, getPaddingLeft() + width, t + line.getMeasuredHeight());
			}
		}
		return rowBottoms;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
		}
		List<Integer> rows = flow(width - getPaddingLeft() - getPaddingRight(), false);
		int height = rows.isEmpty() ? 0 : rows.get(rows.size() - 1);
		List<View> lines = lines();
		for (int i = 0; i < lines.size(); i++) {
			View line = lines.get(i);
			int t = i < rows.size() ? rows.get(i) : getPaddingTop() + ((MarginLayoutParams) line.getLayoutParams()).topMargin;
			height = Math.max(height, t + line.getMeasuredHeight());
		}
		height += getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		List<Integer> rows = flow(r - l - getPaddingLeft() - getPaddingRight(), true);
		rowCount = rows.isEmpty() && getChildCount() > 0 ? 1 : rows.size();
		if (lineListener != null) {
			final int oldHeight = getLayoutParams().height;
			lineListener.viewFinish(rowCount);
			if (getLayoutParams().height != oldHeight) {
				// the listener resized this layout: lay out again once this pass is over
				post(new Runnable() {
					public void run() {
						requestLayout();
					}
				});
			}
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
