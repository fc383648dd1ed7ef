/*
 * Hosts a single MainView filling the layoutMain container, forwarding activity destruction and
 * activity results to it.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.valnenix.lulut.R;

public class MainActivity extends Activity {

    MainView mMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

        mMainView = new MainView(this, savedInstanceState);
        // The view is added in code with MATCH_PARENT in both directions rather than declared in
        // the layout.
        layoutMain.addView(mMainView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called; every result goes straight to the MainView.
        mMainView.onActivityResult(requestCode, resultCode, data);
    }
}
