package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.teltaren.yzt.R;

/**
 * A panel of buttons at the bottom of the screen; the caller's listener handles the buttons
 * (btn_edit btn_delete) and dismisses the panel. A touch outside closes it.
 */
public class HomeworklistPopupWindow extends PopupWindow {

	public HomeworklistPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.popup_homeworklist, null);
		content.findViewById(R.id.btn_edit).setOnClickListener(itemsOnClick);
		content.findViewById(R.id.btn_delete).setOnClickListener(itemsOnClick);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
