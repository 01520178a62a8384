package com.jallarex.callbus_ryujo.utils.imagedownloaded;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 下载完成对应的回调接口
 */
public interface OnImageDownload {
    /**
     * 图片下载成功
     *
     * @param bitmap
     */
    void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView);
}
