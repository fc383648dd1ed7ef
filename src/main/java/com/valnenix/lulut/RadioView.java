package com.valnenix.lulut;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 一排单选按钮，选中的为绿色，其余为灰色 */
public class RadioView extends LinearLayout {
	public interface OnChangeListener {
		void onChange();
	}

	private OnChangeListener mOnChangeListener;
	private String[] mNames = {};
	private int mCount;
	private int mPosition;
	private int mButtonWidth = 100;
	private int mButtonHeight = 50;
	private float mFontsize = 16;

	public RadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}

	public void init(int count, String[] names) {
		mCount = count;
		mNames = names;
	}

	public void setButtonWidth(int width) {
		mButtonWidth = width;
	}

	public void setFontsize(float fontsize) {
		mFontsize = fontsize;
	}

	public void initButtonHeight(int height) {
		mButtonHeight = height;
	}

	// 按钮宽高以 dp 计
	public void draw() {
		removeAllViews();
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < mCount; i++) {
			TextView button = new TextView(getContext());
			button.setText(mNames[i]);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontsize);
			final int position = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPosition(position);
				}
			});
			LayoutParams lp = new LayoutParams((int) (mButtonWidth * density), (int) (mButtonHeight * density));
			lp.setMargins(1, 0, 1, 0);
			addView(button, lp);
		}
		refresh();
	}

	public void setPosition(int position) {
		mPosition = position;
		refresh();
		if (mOnChangeListener != null) {
			mOnChangeListener.onChange();
		}
	}

	public int getPosition() {
		return mPosition;
	}

	private void refresh() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(i == mPosition ? Color.parseColor("#8BC34A") : Color.parseColor("#9E9E9E"));
		}
	}
}
