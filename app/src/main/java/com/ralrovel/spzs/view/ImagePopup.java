/*
 * Full-screen dialog that shows one image on a black background, loaded asynchronously from
 * imageUrl by Universal Image Loader; tapping the image closes the dialog.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralrovel.spzs.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看大图，点击关闭
 */
public class ImagePopup extends Dialog {

	public ImagePopup(Context context, String imageUrl) {
		super(context, R.style.Dialog_Fullscreen);
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(imageView);
		// Loading starts in the constructor, so the image may already be fetching before show is
		// called.
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
	}
}
