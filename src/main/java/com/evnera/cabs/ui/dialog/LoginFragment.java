/*
 * Builds an alert with a fixed title and the message stored by newInstance. The positive button
 * opens LoginActivity, and then both buttons pass their button id to the optional OnLoginListener.
 * The message is kept in the fragment arguments, so it can be read again when the dialog is
 * rebuilt. The listener is only a plain field and may be null, so each button checks for it first.
 */
package com.evnera.cabs.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.evnera.cabs.R;
import com.evnera.cabs.ui.LoginActivity;

/**
 * 未登录提示框：登录按钮打开登录界面，两个按钮都会通知监听者
 */
public class LoginFragment extends DialogFragment {

	public interface OnLoginListener {
		/**
		 * button receives the which value from DialogInterface, such as BUTTON_POSITIVE or
		 * BUTTON_NEGATIVE, so callers can tell the two buttons apart.
		 */
		void onClick(int button);
	}

	private OnLoginListener mLoginListener;

	public void setOnLoginListener(OnLoginListener listener) {
		this.mLoginListener = listener;
	}

	public static LoginFragment newInstance(String message) {
		LoginFragment f = new LoginFragment();
		Bundle args = new Bundle();
		// newInstance is the only place the message is stored, so onCreateDialog needs fragments
		// to be created through it.
		args.putString("message", message);
		f.setArguments(args);
		return f;
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage(getArguments().getString("message"));
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// LoginActivity is started before the listener is told, so the listener runs after
				// the login screen has been requested.
				startActivity(new Intent(getActivity(), LoginActivity.class));
				if (mLoginListener != null) {
					mLoginListener.onClick(whichButton);
				}
			}
		});
		builder.setNegativeButton(R.string.button_cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The cancel button does not start anything; it only tells the listener which
				// button was pressed.
				if (mLoginListener != null) {
					mLoginListener.onClick(whichButton);
				}
			}
		});
		return builder.create();
	}
}
