/*
 * Keeps a static reference to the most recently constructed instance; getInstance returns null
 * until the constructor has run once.
 */
package com.valnenix.lulut.controller;

public class HXSDKHelper {
	private static HXSDKHelper me;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}
}
