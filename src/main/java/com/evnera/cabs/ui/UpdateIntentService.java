/*
 * Checks the server for a newer app version and offers the update in dialogs that can appear
 * without an activity. Each start calls checkForUpdate, whose reply goes to UpdateCheckCallback.
 * isNewerVersion compares a version string with the installed version code. Both static dialog
 * helpers set a system alert window type and catch BadTokenException.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.evnera.cabs.R;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;

public class UpdateIntentService extends IntentService
{
	public UpdateIntentService()
	{
		super("UpdateIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.evnera.cabs.ui.action.FOO".equals(action))
			{
				String param1 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM1");
				String param2 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM2");
				handleActionFoo(param1, param2);
			}
			else if ("com.evnera.cabs.ui.action.BAZ".equals(action))
			{
				String param1 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM1");
				String param2 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM2");
				handleActionBaz(param1, param2);
			}
		}
	}

	private void handleActionFoo(String param1, String param2)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void handleActionBaz(String param1, String param2)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Runs the check on every start, after super.onStart has queued the intent for
		// onHandleIntent.
		checkForUpdate(this, false);
	}

	public void checkForUpdate(Context context, boolean silent)
	{
		RequestParams params = new RequestParams();
		BaseNetwork request = new BaseNetwork(context, Constants.CABS_SERVER_URL, "apkutils", "getApkfileVersion");
		// The silent flag is passed only to UpdateCheckCallback, and the request carries no
		// parameters.
		request.atomicGet(params, new UpdateCheckCallback(this, context, silent));
	}

	// True if the given version code is higher than the installed one.
	boolean isNewerVersion(Context context, String version)
	{
		// If the package lookup fails, code stays 0, so any positive version counts as newer.
		int code = 0;
		try
		{
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {}
		boolean newer = false;
		if ((version != null) && (version.length() != 0)) {
			try
			{
				// For example, with installed code 12, "13" returns true and "12" returns false.
				// "1.3", null or an empty string all return false.
				if (Integer.parseInt(version) > code) {
					newer = true;
				}
			}
			catch (NumberFormatException e) {}
		}
		return newer;
	}

	public static void showUpdateDialog(Context context, Intent intent)
	{
		try
		{
			// If BadTokenException is thrown, the dialog is not shown and only the stack trace is
			// printed.
			AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomDialog)
					.setTitle("发现最新版本")
					.setMessage("是否更新版本？")
					.setNegativeButton("否", new UpdateCancelListener())
					.setPositiveButton("是", new UpdateConfirmListener(context, intent))
					.create();
			// System alert window type, so the dialog can be shown without an activity.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
		catch (WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
	}

	public static void showMessageDialog(Context context, String message)
	{
		try
		{
			AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomDialog)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确认", new MessageOkListener())
					.create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
		catch (WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
	}
}
