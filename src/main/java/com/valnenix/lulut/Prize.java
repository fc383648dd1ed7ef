/*
 * Prize-draw screen. Tapping the draw image asks `BaseDataService.getGift` for a result for the
 * current member key on a new thread. The server's "msg" is then shown in a dialog posted back
 * through `mHandler`. The back image closes the screen.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Prize extends Activity{
	private ImageView prize_choujiang_back,prize_choujiang;
	
	private ProgressDialogEx progressDlgEx ;
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_luckdraw);
		progressDlgEx = new ProgressDialogEx(this, mHandler);
		prize_choujiang_back = (ImageView)findViewById(R.id.prize_choujiang_back);
		prize_choujiang = (ImageView)findViewById(R.id.prize_choujiang);
		prize_choujiang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPrize();
			}

		});
		prize_choujiang_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Prize.this.finish();
			}
		});
	}
	
	/**
	 * The request runs off the main thread. The "code" value is read but not kept, so a response
	 * missing it throws `JSONException`, and otherwise "msg" is shown whatever the code is.
	 */
	private void showPrize(){
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsobj = BaseDataService.getGift(Data
							.getInstance().memberkey);
					jsobj.getInt("code");
					final String msg = jsobj.getString("msg");
					mHandler.post(new Runnable() {
						public void run() {
							// Skips the dialog when the user has already left, since building it
							// on a closing Activity would fail.
							if (isFinishing()) {
								return;
							}
							new AlertDialog.Builder(Prize.this)
									.setTitle("抽奖结果")
									.setMessage(msg)
									.setPositiveButton("确定",
											null).show();
						}
					});
				} catch (NetConnectionException e) {
					// Network or JSON failures are only logged, so the user sees no dialog.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
}
