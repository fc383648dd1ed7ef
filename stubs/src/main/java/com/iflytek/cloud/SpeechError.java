// Stand-in for iFlytek's speech SDK: a failure of the speech engine, with its TextToSpeech error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code) {
		super("语音合成失败：" + code);
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
