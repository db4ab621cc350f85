package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.view.View;

import cn.teltaren.yzt.R;

/** The panel of btn_read, btn_listenword, btn_listensen; see {@link ButtonsPopupWindow}. */
public class AddHomeworkPopupWindow extends ButtonsPopupWindow {

	public AddHomeworkPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.popup_addhomework, itemsOnClick, R.id.btn_read, R.id.btn_listenword, R.id.btn_listensen);
	}
}
