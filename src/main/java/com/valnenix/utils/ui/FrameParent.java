/*
 * Root window: marks itself as the root and lets its subclasses report the sub-window now shown.
 */
package com.valnenix.utils.ui;

import android.content.Context;

// 根窗口，内含当前显示的子窗口
public abstract class FrameParent extends WindowsBase {

	public FrameParent(Context context) {
		super(context);
		// Set in the constructor, so every FrameParent counts as a root window.
		isRootWindow = true;
	}

	public abstract WindowsBase getCurrentDialog();
}
