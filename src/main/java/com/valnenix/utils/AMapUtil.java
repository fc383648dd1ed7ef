/*
 * Reads the trimmed text of an input box, giving "" for a blank one.
 */
package com.valnenix.utils;

import android.widget.EditText;

public class AMapUtil {

	// 输入框去空格后的文字，空时为""
	public static String checkEditText(EditText editText) {
		return editText.getText().toString().trim();
	}
}
