// Stand-in for iFlytek's speech SDK: the device's own TextToSpeech needs no app id, so nothing to set up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
