/*
 * Shows one news item's detail page in a WebView, using the newskey extra that NewList puts on the
 * intent; the back image finishes the activity.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valnenix.config.Define;

public class NewXqActivity extends Activity{

	private WebView webView;
	private String URL = "http://192.168.1.33:8046/index.php/Service/News/getNewsDetail?newskey";
	private int newskey;
	private ImageView MoreNewxq_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_new_xq);
		
	   	newskey = getIntent().getIntExtra("newskey", 0);
	    	// The key is appended as a query value after Define.BASEADDR; for example, newskey 15
	    	// gives ".../getNewsDetail?newskey=15", and a missing extra gives newskey=0.
	    	URL = Define.BASEADDR + "/index.php/Service/News/getNewsDetail?newskey"  + "=" + newskey;
		
		MoreNewxq_back = (ImageView) findViewById(R.id.MoreNewxq_back);
		MoreNewxq_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});


        webView = (WebView)findViewById(R.id.wv_oauth);
        //防止加载网页时调起系统浏览器
       webView.setWebViewClient(new WebViewClient(){
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Loading the clicked link here and returning true keeps navigation inside this
              // WebView.
              view.loadUrl(url);
               return true;
           }
       });
      //加载URL
       webView.loadUrl(URL);   
		
	}
}
