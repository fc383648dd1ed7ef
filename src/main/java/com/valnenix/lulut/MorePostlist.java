package com.valnenix.lulut;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 帖子的全部评论，列表为 ListMorepost
 */
public class MorePostlist extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_more_postlist);
		int postkey = getIntent().getIntExtra("postkey", 0);
		LinearLayout layoutComments = (LinearLayout) findViewById(R.id.scrComments_main);
		layoutComments.addView(new ListMorepost(this, R.layout.forumpostlist, postkey),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.scrComments_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
