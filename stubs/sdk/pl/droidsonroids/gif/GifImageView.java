// A stand-in for android-gif-drawable's GifImageView: an ImageView whose image resources (from
// setImageResource or android:src) become GifDrawables.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (src != 0) {
			setImageResource(src);
		}
	}

	@Override
	public void setImageResource(int resId) {
		setImageDrawable(new GifDrawable(getResources(), resId));
	}
}
