/*
 * On each start, shows a system-window dialog saying the account was signed in elsewhere, unless a
 * dialog it created earlier is still showing. Both dialog buttons clear the account data; the
 * positive one also opens LoginActivity. The start intent is passed on through super.onStart to
 * onHandleIntent, which dispatches on two action strings and ignores a null intent or any other
 * action.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;

public class OtherLoginService extends IntentService {

    /**
     * Last dialog this service created; onStart checks it so repeated starts while it is up do not
     * stack a second copy.
     */
    private Dialog loginDialog;

    public OtherLoginService() {
        super("OtherLoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.evnera.cabs.ui.action.FOO".equals(action)) {
                final String param1 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM1");
                final String param2 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM2");
                handleFooAction(param1, param2);
            } else if ("com.evnera.cabs.ui.action.BAZ".equals(action)) {
                final String param1 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM1");
                final String param2 = intent.getStringExtra("com.evnera.cabs.ui.extra.PARAM2");
                handleBazAction(param1, param2);
            }
        }
    }

    /**
     * Handle action Foo in the provided background thread with the provided
     * parameters.
     */
    private void handleFooAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Handle action Baz in the provided background thread with the provided
     * parameters.
     */
    private void handleBazAction(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    @Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		
		if(loginDialog == null || !loginDialog.isShowing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
			builder.setTitle("提示");
			builder.setMessage("当前帐号在别处上登录，若非本人操作，你的帐号信息可能已经泄漏，请尽快修改密码");
			
			builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons clear the account data; this one then opens LoginActivity.
					SystemRuntime.getInstance.getAccountManager().clearData();
					dialog.dismiss();
					Intent intent = new Intent(OtherLoginService.this, LoginActivity.class);
					// NEW_TASK is needed because a service context, not an activity, starts it;
					// SINGLE_TOP reuses a LoginActivity already at the top of its task.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SystemRuntime.getInstance.getAccountManager().clearData();
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			// shown from a service, so it needs a system alert window
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			loginDialog = dialog;
			dialog.show();
		}
	}
}
