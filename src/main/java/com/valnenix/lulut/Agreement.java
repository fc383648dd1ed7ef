package com.valnenix.lulut;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 用户协议（文字在 strings_screens.xml 的 scr_agreement_text）
 */
public class Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_agreement);
		findViewById(R.id.scrAgreement_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
