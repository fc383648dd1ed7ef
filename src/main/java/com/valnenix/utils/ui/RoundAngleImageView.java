/*
 * ImageView that clips its drawing to a rounded rectangle. setParam and setArc store the radii and
 * the chosen corners and redraw, and onDraw builds the clip path from them on every draw. Until
 * setParam is called both radii are 0, so all corners are square.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

// 圆角图片：setParam设圆角的横、纵半径，setArc选哪几个角为圆角
public class RoundAngleImageView extends ImageView {
	private int roundWidth;
	private int roundHeight;
	/**
	 * Corner flags in the order top-left, top-right, bottom-right, bottom-left, matching the pairs
	 * in onDraw's radii array.
	 */
	private boolean[] arcs = { true, true, true, true };
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(int roundWidth, int roundHeight) {
		this.roundWidth = roundWidth;
		this.roundHeight = roundHeight;
		invalidate();
	}

	// 左上、右上、右下、左下
	public void setArc(boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
		arcs = new boolean[] { leftTop, rightTop, rightBottom, leftBottom };
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Eight values, an x and y radius for each corner in the order Path.addRoundRect expects;
		// unselected corners keep 0 and stay square. setParam(10, 20) with only the top-left
		// corner gives {10, 20, 0, 0, 0, 0, 0, 0}.
		float[] radii = new float[8];
		for (int i = 0; i < 4; i++) {
			if (arcs[i]) {
				radii[i * 2] = roundWidth;
				radii[i * 2 + 1] = roundHeight;
			}
		}
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radii, Path.Direction.CW);
		// Save and restore limit the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
