/*
 * Shows one image at a time from the URL array passed in "image_urls", starting at "image_index".
 * A gesture detector on the image turns taps and flings into calls to show, and show keeps index
 * wrapped inside the array and updates the position label.
 */
package com.valnenix.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;
import com.valnenix.lulut.R;

// 逐张查看图片：点击或左滑看下一张，右滑看上一张
public class ImagePagerActivity extends Activity {
	private String[] urls;
	private int index;
	private ImageView ivImage;
	private TextView tvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		ivImage = (ImageView) findViewById(R.id.ivPager_image);
		tvIndex = (TextView) findViewById(R.id.tvPager_index);

		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				show(index + 1);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative horizontal velocity is a fling to the left, which moves to the next
				// image; any other fling moves back.
				show(velocityX < 0 ? index + 1 : index - 1);
				return true;
			}
		});
		ivImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		show(getIntent().getIntExtra("image_index", 0));
	}

	private void show(int i) {
		// Wraps in both directions: with 3 URLs, -1 becomes 2 and 3 becomes 0. It needs at least
		// one URL and handles indexes down to -length.
		index = (i + urls.length) % urls.length;
		// The label is one-based, so index 0 of 3 shows "1/3".
		tvIndex.setText((index + 1) + "/" + urls.length);
		ImageLoader.getInstance().displayImage(urls[index], ivImage, Define.getDisplayImageOptions());
	}
}
