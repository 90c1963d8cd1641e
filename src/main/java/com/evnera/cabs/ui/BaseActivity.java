/*
 * Shared dialog helpers for the app's activities: a reusable progress spinner, a prompt for an
 * expired login, and simple message boxes. Each dialog is titled "提示" except the one from
 * showMessageNoTitle.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;

public class BaseActivity extends AppCompatActivity {


    /**
     * Created on first use and reused after that.
     */
    protected ProgressDialog progressDialog;


    /**
     * Does nothing while the dialog is already showing, so repeated calls don't stack dialogs;
     * touching outside the dialog cancels it.
     */
    public void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.wait_a_moment));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(true);
            }
            progressDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showOtherLoginDialog() {
        // Stored account data is cleared before the prompt appears, so it is gone whichever button
        // the user picks.
        SystemRuntime.getInstance.getAccountManager().clearData();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setTitle("提示");
        builder.setMessage("您的登录信息已失效，请登录后重试");
        builder.setPositiveButton("重新登录", new OtherLoginRetryListener(this)).setNegativeButton("取消", new OtherLoginCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new ShowMessageOkListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showMessageNoTitle(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new NoTitleOkListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
