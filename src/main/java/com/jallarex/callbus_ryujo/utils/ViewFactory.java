/*
 * Builds one banner ImageView by inflating view_banner and handing the URL to Universal Image
 * Loader, which fills the image asynchronously; the loader must already be initialised.
 */
package com.jallarex.callbus_ryujo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.jallarex.callbus_ryujo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告轮播的图片View
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
