/*
 * Plain holder grouping a TextView, an arbitrary object and an int type.
 */
package cn.teltaren.yzt.extra;

import android.widget.TextView;

public class SpinnerHolder {
	TextView tv;
	Object obj;
	int type;
}
