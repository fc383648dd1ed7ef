/*
 * Base view for the windows shown by the main screen, with empty lifecycle hooks that subclasses
 * override.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

// 主界面ViewFlipper中的窗口，生命周期由MainFrameActivity转交
public class WindowsBase extends LinearLayout {
	/**
	 * Flags that the main screen reads: whether the main menu shows with this window, and whether
	 * this is a root window.
	 */
	public boolean isShowMainMenu = true;
	public boolean isRootWindow = false;

	public WindowsBase(Context context) {
		super(context);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
