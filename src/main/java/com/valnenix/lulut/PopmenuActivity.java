/*
 * Builds a full-width popup from the popmenu layout for composing a post. Five labels act as one
 * exclusive selector. A tap paints the chosen label rgb(139, 195, 74) with white text, resets the
 * other four to transparent with black text, and writes a number to the static MainView.state.
 * Image, video and publish taps go to the caller's click listener, while the record image gets the
 * caller's touch listener. The setNum methods and setLayout control three count badges,
 * getIntroduce returns the typed text, and a touch released above pop_layout dismisses the popup.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnenix.tp.MainView;

// 泡泡对话框类
public class PopmenuActivity extends PopupWindow
{
	/**
	 * Root of the inflated layout; it is the popup's content and receives the touches tested for
	 * dismissal.
	 */
	private View mMenuView;
	private final TextView tv_main, tv_utils, tv_set, tv_shigu, tv_jibenct;//文字标签
	private final EditText add_content;//泡泡内容输入框
	private Button btn;
	private ImageView tupian;//图片
	private ImageView shipin;//视频
	private ImageView luyin;//录音
	private TextView fabu;//发布
	private TextView pop_shuzi;//泡泡文字数量框
	private TextView pop_spshuzi;//泡泡视频数量框
	private TextView pop_lyshuzi;//泡泡录音数量框

	/**
	 * direction fills the text box; itemsOnClick is shared by three views, so the caller tells
	 * them apart by the View it receives.
	 */
	public PopmenuActivity(Activity context, View.OnClickListener itemsOnClick,
			View.OnTouchListener touchListen, String direction)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the width and height set on the popup below decide its size.
		mMenuView = inflater.inflate(R.layout.popmenu, null);
		tv_main = (TextView) mMenuView.findViewById(R.id.tv_main);
		tv_utils = (TextView) mMenuView.findViewById(R.id.tv_utils);
		tv_set = (TextView) mMenuView.findViewById(R.id.tv_set);
		tv_shigu = (TextView) mMenuView.findViewById(R.id.tv_shigu);
		tv_jibenct = (TextView) mMenuView.findViewById(R.id.tv_jibenct);
		add_content = (EditText) mMenuView.findViewById(R.id.add_content);
		add_content.setText(direction);//setText方法是为TextView设置text的,方向
		
		tupian = (ImageView) mMenuView.findViewById(R.id.tupian);
		shipin = (ImageView) mMenuView.findViewById(R.id.shipin);
		luyin = (ImageView) mMenuView.findViewById(R.id.luyin);
		fabu = (TextView) mMenuView.findViewById(R.id.fabu);
		pop_shuzi = (TextView) mMenuView.findViewById(R.id.pop_shuzi);
		pop_spshuzi = (TextView) mMenuView.findViewById(R.id.pop_spshuzi);
		pop_lyshuzi = (TextView) mMenuView.findViewById(R.id.pop_lyshuzi);
		
		
		//基本设置
		tv_main.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				tv_main.setBackgroundColor(Color.rgb(139, 195, 74));
				tv_utils.setBackgroundColor(Color.TRANSPARENT);
				tv_set.setBackgroundColor(Color.TRANSPARENT);
				tv_shigu.setBackgroundColor(Color.TRANSPARENT);
				tv_jibenct.setBackgroundColor(Color.TRANSPARENT);
				//改变字体颜色
				tv_main.setTextColor(Color.WHITE);
				tv_utils.setTextColor(Color.BLACK);
				tv_set.setTextColor(Color.BLACK);
				tv_shigu.setTextColor(Color.BLACK);
				tv_jibenct.setTextColor(Color.BLACK);
				// State numbers do not follow the order of the listeners: tv_main gives 1,
				// tv_jibenct 2, tv_utils 3, tv_set 4 and tv_shigu 5.
				MainView.state = 1;
			}
				});
		//基本常态
		tv_jibenct.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				tv_jibenct.setBackgroundColor(Color.rgb(139, 195, 74));
				tv_utils.setBackgroundColor(Color.TRANSPARENT);
				tv_set.setBackgroundColor(Color.TRANSPARENT);
				tv_main.setBackgroundColor(Color.TRANSPARENT);
				tv_shigu.setBackgroundColor(Color.TRANSPARENT);
				//改变字体颜色
				tv_jibenct.setTextColor(Color.WHITE);
				tv_utils.setTextColor(Color.BLACK);
				tv_main.setTextColor(Color.BLACK);
				tv_set.setTextColor(Color.BLACK);
				tv_shigu.setTextColor(Color.BLACK);
				// Same pattern with state 2; each handler must reset all four other labels, or two
				// labels could look selected at once.
				MainView.state = 2;
				}
				});
		//工具箱
		tv_utils.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				tv_utils.setBackgroundColor(Color.rgb(139, 195, 74));
				tv_main.setBackgroundColor(Color.TRANSPARENT);
				tv_set.setBackgroundColor(Color.TRANSPARENT);
				tv_shigu.setBackgroundColor(Color.TRANSPARENT);
				tv_jibenct.setBackgroundColor(Color.TRANSPARENT);
				//改变字体颜色
				tv_utils.setTextColor(Color.WHITE);
				tv_main.setTextColor(Color.BLACK);
				tv_set.setTextColor(Color.BLACK);
				tv_shigu.setTextColor(Color.BLACK);
				tv_jibenct.setTextColor(Color.BLACK);
				MainView.state = 3;
				}
				});
		//设置
		tv_set.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				tv_set.setBackgroundColor(Color.rgb(139, 195, 74));
				tv_utils.setBackgroundColor(Color.TRANSPARENT);
				tv_main.setBackgroundColor(Color.TRANSPARENT);
				tv_shigu.setBackgroundColor(Color.TRANSPARENT);
				tv_jibenct.setBackgroundColor(Color.TRANSPARENT);
				//改变字体颜色
				tv_set.setTextColor(Color.WHITE);
				tv_utils.setTextColor(Color.BLACK);
				tv_main.setTextColor(Color.BLACK);
				tv_shigu.setTextColor(Color.BLACK);
				tv_jibenct.setTextColor(Color.BLACK);
				MainView.state = 4;
				}
				});
		//事故状况
		tv_shigu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				tv_shigu.setBackgroundColor(Color.rgb(139, 195, 74));
				tv_utils.setBackgroundColor(Color.TRANSPARENT);
				tv_set.setBackgroundColor(Color.TRANSPARENT);
				tv_main.setBackgroundColor(Color.TRANSPARENT);
				tv_jibenct.setBackgroundColor(Color.TRANSPARENT);
				//改变字体颜色
				tv_shigu.setTextColor(Color.WHITE);
				tv_utils.setTextColor(Color.BLACK);
				tv_main.setTextColor(Color.BLACK);
				tv_set.setTextColor(Color.BLACK);
				tv_jibenct.setTextColor(Color.BLACK);
				MainView.state = 5;
				}
				});
		
		tupian.setOnClickListener(itemsOnClick);
		shipin.setOnClickListener(itemsOnClick);
		// The record image takes a touch listener instead of a click one, so the caller sees both
		// press and release.
		luyin.setOnTouchListener(touchListen);
		fabu.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				// The pop_layout top is measured in its parent's coordinates and the touch y in
				// mMenuView's; e.g. with a top of 300, lifting at y 120 dismisses the popup and
				// lifting at y 450 keeps it.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only the release is tested; down and move events never dismiss.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Returns true for every event, so mMenuView consumes all touches it receives.
				return true;
			}
		});

	}
	
	//泡泡文字框
	public void setNum(int num)
	{
		pop_shuzi.setVisibility(View.VISIBLE);
		// Appending "" passes a String; a bare int given to setText would be read as a string
		// resource id.
		pop_shuzi.setText(num + "");
	}
	//泡泡视频框
	public void setNum1(int num)
	{
		pop_spshuzi.setVisibility(View.VISIBLE);
		// Works like setNum, but for the video count badge; calling it also makes the badge
		// visible.
		pop_spshuzi.setText(num + "");
	}
	//泡泡录音框
	public void setNum2(int num)
	{
		pop_lyshuzi.setVisibility(View.VISIBLE);
		pop_lyshuzi.setText(num + "");
	}
	
	//获得内容
	public String getIntroduce()
	{
		// If the user has not edited the box, this is the direction text set in the constructor.
		String content = add_content.getText().toString();		
		return content;
	}
	
	//是否显示数量框
	public void setLayout(int num)
	{
		// 1 shows all three badges and 0 hides them with GONE so they take no space; any other
		// value leaves them as they are.
		if(num == 1){
			pop_shuzi.setVisibility(View.VISIBLE);
			pop_spshuzi.setVisibility(View.VISIBLE);
			pop_lyshuzi.setVisibility(View.VISIBLE);
		}
		if(num ==0){
			pop_shuzi.setVisibility(View.GONE);
			pop_spshuzi.setVisibility(View.GONE);
			pop_lyshuzi.setVisibility(View.GONE);
		}
	}
}
