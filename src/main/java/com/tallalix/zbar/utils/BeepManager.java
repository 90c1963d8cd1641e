/*
 * Plays a short beep and a vibration for a scan result. updatePrefs decides from the ringer mode
 * whether to beep and creates the tone generator lazily, and close releases it. Vibration happens
 * regardless of ringer mode.
 */
package com.tallalix.zbar.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功时的提示音和振动；静音或振动模式下不响
 */
public class BeepManager {

	private static final int BEEP_DURATION = 150;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public synchronized void updatePrefs() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Only normal ringer mode beeps. Silent and vibrate modes skip the tone.
		playBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The generator is created once and kept until close. Leaving normal mode keeps it, but
		// playBeep then stops it sounding.
		if (playBeep && toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			} catch (RuntimeException e) {
				// 音频设备不可用时只振动
				toneGenerator = null;
			}
		}
	}

	/**
	 * Before the first updatePrefs, playBeep is false, so only the vibration happens.
	 */
	public synchronized void playBeepSoundAndVibrate() {
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
