// Stand-in for iFlytek's speech SDK: a failure of the speech engine, with its TextToSpeech error code in the message.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	public SpeechError(int code) {
		super("语音合成失败：" + code);
	}
}
