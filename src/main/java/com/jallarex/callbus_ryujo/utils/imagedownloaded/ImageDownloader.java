/*
 * Loads an image for an ImageView by URL through a disk cache. A cached file, named by the hex
 * hashCode of the URL under the given folder, is decoded and handed to the callback at once on the
 * calling thread. Otherwise a new thread downloads the image with HttpUtil.getHttpBitmap, stores
 * it as PNG and posts the callback to the activity's UI thread. Nothing is reported when the URL
 * is empty or the download returns null.
 */
package com.jallarex.callbus_ryujo.utils.imagedownloaded;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.jallarex.callbus_ryujo.utils.HttpUtil;

/**
 * 图片异步下载：先查本地缓存目录，没有则在子线程下载并存入缓存，成功后在UI线程回调
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	public void imageDownload(final String url, final ImageView imageView, String cacheDir,
			final Activity activity, final OnImageDownload download) {
		if (url == null || url.length() == 0) {
			return;
		}
		// External cache is preferred; getExternalCacheDir returns null when external storage is
		// unavailable, and the internal cache is then used.
		File base = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		final File file = new File(new File(base, cacheDir), Integer.toHexString(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// A file that fails to decode falls through to a new download, which overwrites it.
			if (bitmap != null) {
				download.onDownloadSucc(bitmap, url, imageView);
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = HttpUtil.getHttpBitmap(url);
				if (bitmap == null) {
					return;
				}
				try {
					// Creates the cache folder on first use; a failed write is only logged and the
					// bitmap is still delivered.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "cache " + url, e);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						download.onDownloadSucc(bitmap, url, imageView);
					}
				});
			}
		}).start();
	}
}
