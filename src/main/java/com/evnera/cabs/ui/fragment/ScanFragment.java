/*
 * Drives a camera code scanner and acts on the codes it reads. Scanning runs only while the
 * fragment is both resumed and shown. onResume and onHiddenChanged(false) call startScan, which
 * opens the camera at once if the surface exists and otherwise waits for surfaceCreated. onPause
 * and onHiddenChanged(true) call pauseScan to stop the ScanHandler and release the camera. The
 * flags hasSurface, isHidden and initView track these states across the callbacks, and
 * handleDecode turns a valid code into a get-car or return-car request on MainActivity.
 */
package com.evnera.cabs.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.zbar.camera.CameraManager;
import com.tallalix.zbar.utils.BeepManager;
import com.tallalix.zbar.utils.IScanHolder;
import com.tallalix.zbar.utils.ScanHandler;
import com.tallalix.zbar.view.ViewfinderView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.listener.ChargeButtonClick;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.dialog.LoginFragment;
import com.loopj.android.http.Base64;

import java.io.IOException;

public class ScanFragment extends Fragment implements IScanHolder, SurfaceHolder.Callback,
		View.OnClickListener {

	private static final String TAG = ScanFragment.class.getSimpleName();

	private TextView mTitleText;
	private BeepManager beepManager;
	private ScanHandler mHandler;
	private CameraManager mCameraManager;
	private ViewfinderView viewfinderView;
	private LoginFragment mLoginDialog;

	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether the camera opens
	 * immediately or waits for the callback.
	 */
	boolean hasSurface = false;
	/**
	 * Starts true, so onResume does not start scanning until onHiddenChanged(false) has arrived.
	 */
	boolean isHidden = true;
	/**
	 * Set in onActivityCreated; until then onHiddenChanged leaves scanning alone, because
	 * startScan and pauseScan need beepManager and the view.
	 */
	boolean initView = false;
	private Button mFlashBtn;

	/**
	 * The handler is null while paused, and the camera manager is replaced on each startScan.
	 */
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_scan, container, false);
		viewfinderView = (ViewfinderView) convertView.findViewById(R.id.viewfinder_view);

		Button btnCharger = (Button) convertView.findViewById(R.id.btn_charger);
		btnCharger.setOnTouchListener(new ButtonDrawableSelector());
		btnCharger.setOnClickListener(new ChargeButtonClick(getActivity()));
		
		mTitleText = (TextView) convertView.findViewById(R.id.title_value_text);
		mTitleText.setText(R.string.scan);

		mFlashBtn = (Button) convertView.findViewById(R.id.flash_btn);
		mFlashBtn.setOnClickListener(this);
		mFlashBtn.setSelected(false);
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView = true;
		beepManager = new BeepManager(getActivity());
	}

	/**
	 * The hasSurface check keeps a repeated callback from initialising the camera twice.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flash_btn:
			// Toggles the torch and keeps the button's selected state and label in step with it;
			// this needs the CameraManager created by startScan.
			if (mCameraManager.getTorch()) {
				mCameraManager.setTorch(false);
				mFlashBtn.setSelected(false);
				mFlashBtn.setText(R.string.open_light);
			} else {
				mCameraManager.setTorch(true);
				mFlashBtn.setSelected(true);
				mFlashBtn.setText(R.string.close_light);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if (isHidden) {
			// getView() is used only while the fragment is added and not detached. The surface is
			// shown after startScan, so any surfaceCreated this triggers finds the callback
			// already registered.
			if(isAdded() && !isDetached()){
				((SurfaceView)getView().findViewById(R.id.surface)).setVisibility(View.INVISIBLE);
				Log.d(TAG, "surface view change to invisible...");
			}
			if(initView)
				pauseScan();
		} else {
			if(initView){
				startScan();
			}
			if(isAdded() && !isDetached()){
				((SurfaceView)getView().findViewById(R.id.surface)).setVisibility(View.VISIBLE);
				Log.d(TAG, "surface view change to visible...");
			}
		}
	}

	/**
	 * Each start builds a fresh CameraManager and drops the old handler. If the surface already
	 * exists the camera opens now; otherwise this fragment registers as the surface callback and
	 * surfaceCreated opens it.
	 */
	private void startScan() {
		mCameraManager = new CameraManager(getActivity().getApplicationContext());
		mHandler = null;
		SurfaceView surfaceView = (SurfaceView) getView().findViewById(R.id.surface);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
		viewfinderView.setCameraManager(mCameraManager);
		beepManager.updatePrefs();
	}

	/**
	 * Undoes startScan. It stops the decode handler, removes the pending surface callback when no
	 * surface was created, turns the torch off and resets the flash button before closing the
	 * camera, then closes the beep manager.
	 */
	private void pauseScan() {
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) getView().findViewById(R.id.surface);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}

		if (mCameraManager != null && mCameraManager.isOpen()) {
			mFlashBtn.setSelected(false);
			mFlashBtn.setText(R.string.open_light);
			mCameraManager.setTorch(false);
			mCameraManager.closeDriver();
		}

		beepManager.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden) {
			startScan();
		}
	}

	@Override
	public void onPause() {
		// Releases the camera before the fragment pauses, whether or not it is shown.
		pauseScan();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void handleDecode(String rawResult, Bundle bundle) {
		Log.e(TAG, "handleDecode");
		beepManager.playBeepSoundAndVibrate();
		Log.e(TAG, rawResult);
		if (SystemRuntime.getInstance.getAccountManager().checkLogin()) {
			String decodedText = "";
			try {
				// A malformed Base64 string is only logged, and decodedText keeps its initial
				// value, which fails the prefix length check below.
				decodedText = new String(Base64.decode(rawResult, Base64.DEFAULT));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			String validKey = "evnera://cabs/";
			int keyLen = validKey.length();
			if (decodedText != null && decodedText.length() >= keyLen
					&& validKey.equals(decodedText.substring(0, keyLen))) {
				String[] params = decodedText.substring(keyLen).split("/");
				if ("0".equals(params[0]) && params.length > 2) {
					((MainActivity) getActivity()).getCar(params[1], params[2]);
				} else if ("1".equals(params[0]) && params.length > 1) {
					((MainActivity) getActivity()).returnCar(params[1]);
				}
				if (mHandler != null) {
					// Tells the scan handler to resume previewing so the next code can be read.
					Message message = Message.obtain(mHandler, R.id.restart_preview);
					message.sendToTarget();
				}
			} else {
				Toast.makeText(getActivity(), R.string.msg_scan_invalid_code, Toast.LENGTH_LONG).show();
				if (mHandler != null) {
					Message message = Message.obtain(mHandler, R.id.restart_preview);
					message.sendToTarget();
				}
			}
		} else {
			// One login dialog is kept and reused; an existing one is dismissed before it is shown
			// again with a fresh listener.
			if (mLoginDialog == null) {
				mLoginDialog = LoginFragment.newInstance("您尚未登录，请登录后重试。");
			} else {
				mLoginDialog.dismiss();
			}
			mLoginDialog.setOnLoginListener(new LoginFragment.OnLoginListener() {
				
				@Override
				public void onClick(int button) {
					if (mHandler != null) {
						Message message = Message.obtain(mHandler, R.id.restart_preview);
						message.sendToTarget();
					}
					
				}
			});
			FragmentManager fm = ((MainActivity) getActivity()).getSupportFragmentManager();
			mLoginDialog.show(fm, "scan_logout");
		}
	}

	/**
	 * A call while the camera is already open is ignored. The ScanHandler is created once per
	 * start, and any IOException or RuntimeException ends in the fatal dialog below.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provider");
		}
		if (mCameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			mCameraManager.openDriver(surfaceHolder);
			if (mHandler == null) {
				mHandler = new ScanHandler(this, mCameraManager);
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			displayFrameworkBugMessageAndExit();
		}
	}

	/**
	 * Both confirming and cancelling finish the activity and end the process with System.exit(0).
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
				System.exit(0);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
				System.exit(0);
			}
		});
		builder.show();
	}
}
