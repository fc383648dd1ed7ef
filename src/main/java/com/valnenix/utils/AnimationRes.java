/*
 * Builds 300 ms horizontal slide animations for switching windows, one pair for moving forward and
 * one for moving back.
 */
package com.valnenix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

// 窗口切换的滑入滑出动画
public class AnimationRes {
	private static final int DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1, 0);
	}

	public static Animation outToLeftAnimation() {
		return slide(0, -1);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1, 0);
	}

	public static Animation outToRightAnimation() {
		return slide(0, 1);
	}

	/**
	 * fromX and toX are fractions of the parent's width, so inFromRight moves from one full width
	 * to the right (1) to its own place (0); Y stays at 0.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		animation.setDuration(DURATION);
		return animation;
	}
}
