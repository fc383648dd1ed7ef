package com.valnenix.config;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Define {
	// 服务器根地址，无末尾斜杠
	public static final String BASEADDR = System.getProperty("lulut.server", "http://127.0.0.1:8046");
	public static final String BASEURL = BASEADDR + "/";
	// 服务器返回的文件为相对路径
	public static final String BASEADDR1 = BASEADDR + "/";
	// 分享的页面
	public static final String LUDUME = BASEADDR;
	public static final String key = "YOUR_API_KEY";
	public static final String skey = "YOUR_API_SKEY";
	public static final int CountEveryPage = 10;

	private static DisplayImageOptions options;

	public static DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();
		}
		return options;
	}

	// 应用在外部存储上的目录
	public static String getPathBase() {
		return Environment.getExternalStorageDirectory().getPath() + "/lulut_100/";
	}
}
