/*
 * Drives a resend countdown for an authentication-code button. When the server reports success,
 * the listener this class registers on itself shows a toast, disables the button and starts a
 * one-second Timer. Each tick posts a message to a main-thread Handler, which counts up and
 * rewrites the button label with the seconds left. After mLimitSeconds ticks the button is
 * re-enabled, its label reset and the timer cancelled.
 */
package com.evnera.cabs.http.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.OnResponseListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GetAuthcodeResponse extends BaseResponse implements OnResponseListener {
	private Button mBtnGet;
	private int mLimitSeconds = 60;// 60秒后才能再重新获取
	private int mCurrentSec = 0;
	private AuthcodeTimerTask mTimerTask;
	private Timer mTimer;
	/**
	 * Field initialisers run after super(context), so getContext() is already set here; the main
	 * looper keeps button updates on the UI thread.
	 */
	private Handler authcodeHandler = new Handler(getContext().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mCurrentSec++;
			if (mCurrentSec >= mLimitSeconds) {
				mBtnGet.setEnabled(true);
				mBtnGet.setText(R.string.get_authcode);
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
					mTimer.cancel();
				}
			} else {
				String timeTextFormat = getContext().getResources().getString(R.string.rest_minute);
				// With a limit of 60, the first tick shows 59 and the 60th tick ends the
				// countdown.
				String timeText = String.format(timeTextFormat, mLimitSeconds - mCurrentSec);
				mBtnGet.setText(TextUtils.htmlEncode(timeText));
			}
		}
	};

	public GetAuthcodeResponse(Context context, Button getBtn, int secondsLimit) {
		super(context);
		this.mBtnGet = getBtn;
		setOnResponseListener(this);
		this.mLimitSeconds = secondsLimit;
	}

	private void startTimer() {
		// Cancels a running countdown first, so a second success restarts at zero instead of
		// running two timers side by side.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
			mTimer.cancel();
		}
		mCurrentSec = 0;
		mTimer = new Timer();
		mTimerTask = new AuthcodeTimerTask(authcodeHandler);
		mTimer.schedule(mTimerTask, 1000, 1000);
	}

	@Override
	public void handleResponse(int method, String info, JSONObject response, JSONObject... args) {
		Toast.makeText(getContext(), R.string.msg_sent_authcode, Toast.LENGTH_LONG).show();
		mBtnGet.setEnabled(false);
		startTimer();
	}

	public static class AuthcodeTimerTask extends TimerTask {
		private Handler mTaskHandler;

		public AuthcodeTimerTask(Handler handler) {
			this.mTaskHandler = handler;
		}

		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts an empty message and leaves all
			// view work to the Handler.
			mTaskHandler.sendMessage(mTaskHandler.obtainMessage());
		}

	}
}
