package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.view.View;

import cn.teltaren.yzt.R;

/** The panel of btn_qq, btn_ring; see {@link ButtonsPopupWindow}. */
public class AskPopupWindow extends ButtonsPopupWindow {

	public AskPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.popup_ask, itemsOnClick, R.id.btn_qq, R.id.btn_ring);
	}
}
