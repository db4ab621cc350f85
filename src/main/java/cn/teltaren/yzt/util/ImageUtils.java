/*
 * Hands out the single Universal Image Loader instance and initialises it with the library
 * defaults, from the application context, on the first call. It also builds one shared set of
 * display options, lazily.
 */
package cn.teltaren.yzt.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's image loader (Universal Image Loader), set up on first use, and its display options.
 */
public class ImageUtils {

	private static DisplayImageOptions options;

	public static ImageLoader getImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	public static DisplayImageOptions getImageOption(Context context) {
		if (options == null) {
			// The options cache in memory and on disk and decode to RGB_565, which takes two bytes
			// a pixel where ARGB_8888 takes four.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options;
	}
}
