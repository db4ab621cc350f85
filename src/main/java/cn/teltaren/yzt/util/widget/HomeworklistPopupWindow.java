/*
 * Bottom panel with an edit button and a delete button, both reporting to the one listener given,
 * which has to tell them apart by the clicked view's id.
 */
package cn.teltaren.yzt.util.widget;

import android.content.Context;
import android.view.View;

import cn.teltaren.yzt.R;

/** The panel of btn_edit, btn_delete; see {@link ButtonsPopupWindow}. */
public class HomeworklistPopupWindow extends ButtonsPopupWindow {

	public HomeworklistPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.popup_homeworklist, itemsOnClick, R.id.btn_edit, R.id.btn_delete);
	}
}
