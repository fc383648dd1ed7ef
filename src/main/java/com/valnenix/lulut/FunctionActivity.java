/*
 * Builds a full-width popup menu from llt_function. Five option buttons report clicks to the
 * listener the caller passes in, while the llt_gongneng button reports through CallBackListener
 * instead. That callback must be set with setCallBackListener before the button is clicked.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class FunctionActivity extends PopupWindow {

	private Button btn, changtong, huanxing, yongdu, yanzhongyongdu,
			jibenchangtong;
	private View mMenuView;

	public FunctionActivity(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.llt_function, null);
		btn = (Button) mMenuView.findViewById(R.id.llt_gongneng);
		changtong = (Button) mMenuView.findViewById(R.id.llt_changtong);
		huanxing = (Button) mMenuView.findViewById(R.id.llt_huanxing);
		yongdu = (Button) mMenuView.findViewById(R.id.llt_yongdu);
		yanzhongyongdu = (Button) mMenuView.findViewById(R.id.llt_yanzhongyongdu);
		jibenchangtong = (Button) mMenuView.findViewById(R.id.llt_jibenchangtong);
		//设置按钮监听
		changtong.setOnClickListener(itemsOnClick);
		huanxing.setOnClickListener(itemsOnClick);
		yongdu.setOnClickListener(itemsOnClick);
		yanzhongyongdu.setOnClickListener(itemsOnClick);
		jibenchangtong.setOnClickListener(itemsOnClick);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// backListener is only set by setCallBackListener, so a click before that call
				// throws NullPointerException.
				backListener.CallBack();
			}
		});
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
	}

	public interface CallBackListener {
		public void CallBack();
	}

	/**
	 * Receives the llt_gongneng click; it stays null unless setCallBackListener is called.
	 */
	CallBackListener backListener;
	PopmenuActivity Windowpop;

	public void setCallBackListener(CallBackListener Listener) {
		backListener = Listener;
	}

}
