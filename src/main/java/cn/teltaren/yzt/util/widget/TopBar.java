/*
 * Title bar that inflates the top_bar layout into itself, shows the barTitle attribute as its
 * title and makes the back button finish the hosting Activity.
 */
package cn.teltaren.yzt.util.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;

public class TopBar extends RelativeLayout{

	/**
	 * Inflates nothing, so a bar built in code has no title or back button.
	 */
	public TopBar(Context context) {
		super(context);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view=View.inflate(context, R.layout.top_bar, this); //R.layout.top_bar inflate的view就是TopBar
		TextView btn_back = (TextView)view.findViewById(R.id.btn_back);
		TextView lab_title = (TextView)view.findViewById(R.id.lab_title);
		TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		String title = type.getString(R.styleable.TopBar_barTitle);
		type.recycle();
        lab_title.setText(title);
        //设置所有组件属性完成
        btn_back.setOnClickListener(new View.OnClickListener() {
			// The view's context must be an Activity, or the cast fails on click.
			@Override
			public void onClick(View v) {
				((Activity)getContext()).finish();
			}
		});
	}
}
