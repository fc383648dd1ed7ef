/*
 * Holds the single AppMainInterface reference in a static field for code that has no direct link
 * to the main screen.
 */
package com.valnenix.utils.ui;

public class Application {
	public static AppMainInterface appMain;
}
