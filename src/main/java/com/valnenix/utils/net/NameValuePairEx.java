/*
 * A request parameter that HttpClientUtils sends either as a text field or as an uploaded file.
 */
package com.valnenix.utils.net;

// 请求参数：字符串，或文件（value为文件路径）
public class NameValuePairEx {
	public static final int TYPE_STRING = 0;
	public static final int TYPE_FILE = 1;

	/**
	 * Package-private so that HttpClientUtils reads the fields directly; TYPE_FILE makes value a
	 * file path.
	 */
	final int type;
	final String name;
	final String value;

	public NameValuePairEx(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
}
