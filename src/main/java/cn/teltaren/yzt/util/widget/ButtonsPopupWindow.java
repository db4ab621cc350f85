package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A panel of buttons at the bottom of the screen; the caller's listener handles the buttons
 * and dismisses the panel. A touch outside closes it.
 */
class ButtonsPopupWindow extends PopupWindow {

	ButtonsPopupWindow(Context context, int layout, View.OnClickListener itemsOnClick, int... buttons) {
		super(context);
		View content = LayoutInflater.from(context).inflate(layout, null);
		for (int id : buttons) {
			content.findViewById(id).setOnClickListener(itemsOnClick);
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
