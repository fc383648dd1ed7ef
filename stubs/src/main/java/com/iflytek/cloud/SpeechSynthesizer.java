// Stand-in for iFlytek's speech synthesizer: hands the text on to android.speech.tts.TextToSpeech
// (speed "50" = normal rate, volume 0-100) and reports begin and completion to the listener on the
// main thread. Voice and engine parameters are the device's.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Bundle params = new Bundle();
	private final TextToSpeech tts;
	private Integer initStatus;
	private String text;
	private SynthesizerListener listener;

	private SpeechSynthesizer(Context context, final TextToSpeech.OnInitListener initListener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				initStatus = status;
				if (initListener != null) {
					initListener.onInit(status);
				}
				speak();
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String id) {
				mHandler.post(new Runnable() {
					public void run() {
						listener.onSpeakBegin();
					}
				});
			}

			public void onDone(String id) {
				completed(null);
			}

			public void onError(String id) {
				completed(new SpeechError(TextToSpeech.ERROR));
			}

			public void onError(String id, int code) {
				completed(new SpeechError(code));
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, TextToSpeech.OnInitListener listener) {
		return new SpeechSynthesizer(context, listener);
	}

	/**
	 * Only speed and volume take effect here; iFlytek's synthesizer also applies keys such as
	 * voice_name and pitch.
	 */
	public boolean setParameter(String key, String value) {
		if ("speed".equals(key)) {
			tts.setSpeechRate(Integer.parseInt(value) / 50f);
		} else if ("volume".equals(key)) {
			params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 100f);
		}
		return true;
	}

	/** Speaks once the engine is ready (at once when it already is). */
	public int startSpeaking(String text, SynthesizerListener listener) {
		this.text = text;
		this.listener = listener;
		if (initStatus != null) {
			speak();
		}
		return 0;
	}

	private void speak() {
		if (text == null) {
			return;
		}
		if (initStatus != TextToSpeech.SUCCESS) {
			completed(new SpeechError(initStatus));
		} else if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "lulut") != TextToSpeech.SUCCESS) {
			completed(new SpeechError(TextToSpeech.ERROR));
		}
	}

	private void completed(final SpeechError error) {
		mHandler.post(new Runnable() {
			public void run() {
				// The engine is shut down after one text, so this synthesizer speaks only once,
				// unlike iFlytek's, which can be reused until destroy().
				tts.shutdown();
				listener.onCompleted(error);
			}
		});
	}
}
