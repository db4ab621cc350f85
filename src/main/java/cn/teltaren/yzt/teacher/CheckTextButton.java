/*
 * A FrameLayout that inflates the textbutton layout into itself and keeps its TextView and
 * CheckedTextView children in protected fields, so subclasses can reach them after construction.
 */
package cn.teltaren.yzt.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.teltaren.yzt.R;

public class CheckTextButton extends FrameLayout {
	protected TextView tv;
	protected CheckedTextView checkText;
	
	public CheckTextButton(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.textbutton,this);
		tv = (TextView) findViewById(R.id.tv);
		checkText = (CheckedTextView) findViewById(R.id.checkText);
	}
	
}
