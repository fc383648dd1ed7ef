/*
 * Image carousel built on ViewFlipper. Each addImage call appends one image view whose click calls
 * the listener with its position, and refresh starts the automatic flipping once there are images
 * to cycle.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;

// 轮播图：逐张自动切换，点击时回调图片序号，图片的view的tag为其类型
public class Banner extends ViewFlipper {
	private AdapterView.OnItemClickListener listener;

	public Banner(Context context, AdapterView.OnItemClickListener listener) {
		super(context);
		this.listener = listener;
	}

	public void addImage(String url, String type) {
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setTag(type);
		// Read before the view is added, so the first image gets 0, the second 1, and so on.
		final int position = getChildCount();
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No AdapterView exists here, so parent is null and id equals position; listeners
				// read the type from the view's tag.
				listener.onItemClick(null, v, position, position);
			}
		});
		ImageLoader.getInstance().displayImage(url, iv, Define.getDisplayImageOptions());
		addView(iv, new LayoutParams(-1, -1));
	}

	public void refresh() {
		setFlipInterval(4000);
		// The 4000 ms interval is always set, but flipping starts only with two or more images.
		if (getChildCount() > 1) {
			startFlipping();
		}
	}
}
