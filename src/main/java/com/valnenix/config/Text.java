package com.valnenix.config;

public class Text {
	public static final String NetConnectFault = "网络连接失败，请检查网络后重试！";
	public static final String ParseFault = "数据解析失败，请稍后再试！";
}
