package com.dorlavik.pictures;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 
 * @Description: 加载图片之后的回调
 */
public interface ImgCallBack {
	/**
	 * 得到的图片回调
	 */
	void resultImgCall(ImageView iv, Bitmap b);
}
