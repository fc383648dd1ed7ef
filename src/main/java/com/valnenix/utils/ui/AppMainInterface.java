/*
 * Callbacks that the main screen exposes to its windows, for opening and closing them, the main
 * menu, dialogs and the app context.
 */
package com.valnenix.utils.ui;

import android.content.Context;

public interface AppMainInterface {

	void setSubDialog(String key, boolean isFastRefresh);

	void setDialog(String key);

	void showWindow(WindowsBase win);

	void closeWindow(WindowsBase win);

	void showMainMenu(boolean visable);

	WindowsBase getCurrentWindow();

	Context getAppContext();
}
