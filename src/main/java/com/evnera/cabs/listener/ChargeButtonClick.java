/*
 * Handles a tap on the charge button. It checks whether the charging app, whose package name comes
 * from a string resource, is installed. It then shows one of two dialogs: one offers to open the
 * app, the other offers a download page. The work is posted to a Handler on the calling thread's
 * looper, so it runs after onClick returns. Both dialogs are built once and kept in fields for
 * later taps. The context must be a MainActivity, because its support FragmentManager is used to
 * show them.
 */
package com.evnera.cabs.listener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evnera.cabs.R;
import com.evnera.cabs.ui.MainActivity;

import java.util.List;

/**
 * Description:点击充电按钮事件监听
 */
public class ChargeButtonClick implements View.OnClickListener {

	private Context context;
	/**
	 * Created on the first tap where the app is found, then reused.
	 */
	private MyAlertDialog openChargerDialog;
	/**
	 * Created on the first tap where the app is missing, then reused.
	 */
	private MyAlertDialog downloadChargerDialog;

	public ChargeButtonClick(Context context) {
		this.context = context;
	}

	// 实现onClick方法来监听点击的动作
	@Override
	public void onClick(View v) {
		Handler handler = new Handler(Looper.myLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				boolean isInstalled = false;
				String chargerAppPkName = context.getResources().getString(
						R.string.charger_app_package_name);
				PackageManager pm = context.getPackageManager();
				// Flag 0 asks only for basic package info. The loop stops at the first package
				// name that equals the resource value.
				List<PackageInfo> listInstalled = pm.getInstalledPackages(0);
				for (PackageInfo p : listInstalled) {
					if (chargerAppPkName.equals(p.packageName)) {
						isInstalled = true;
						break;
					}
				}
				if (isInstalled) {
					FragmentManager fm = ((MainActivity) context).getSupportFragmentManager();
					// Created lazily on first use. On later taps the cached instance is dismissed
					// before show is called on it again.
					if (openChargerDialog == null) {
						openChargerDialog = MyAlertDialog
								.newInstance(
										1,
										"您已安装【畅的充电】客户端，可以直接打开进行充电~",
										"去充电", chargerAppPkName);
					} else {
						openChargerDialog.dismiss();
					}
					openChargerDialog.show(fm, "go to charger");
				} else {
					FragmentManager fm = ((MainActivity) context)
							.getSupportFragmentManager();
					// Same lazy pattern as the open dialog. Here type 0 makes the positive button
					// open the link instead of launching a package.
					if (downloadChargerDialog == null) {
						downloadChargerDialog = MyAlertDialog
								.newInstance(
										0,
										"您还没安装【畅的充电】客户端，欢迎安装后使用~",
										"去下载",
										"http://www.chargeapp.example/mobile/charge/intro_charge.html");
					} else {
						downloadChargerDialog.dismiss();
					}
					downloadChargerDialog.show(fm, "downloader charger");
				}
			}
		});

	}

	/**
	 * Keeps its type, message, button text and uri in the arguments bundle rather than in fields.
	 * The framework restores that bundle when it recreates the fragment, and onCreateDialog reads
	 * everything back from it.
	 */
	public static class MyAlertDialog extends DialogFragment {
		/**
		 * @param type
		 *            : 1 -> 启动应用 0 -> 下载应用
		 */
		public static MyAlertDialog newInstance(int type, String message,
				String okText, String uri) {
			MyAlertDialog myDialog = new MyAlertDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putString("message", message);
			bundle.putString("okText", okText);
			bundle.putString("uri", uri);
			myDialog.setArguments(bundle);
			return myDialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());

			// 设置对话框标题
			alertDialogBuilder.setTitle("提示");

			// 设置对话框消息
			String message = getArguments().getString("message");
			alertDialogBuilder.setMessage(message);

			// 设置确定按钮事件
			String okText = getArguments().getString("okText");
			alertDialogBuilder.setPositiveButton(okText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The uri argument is read two ways. When type is 1 it is a package
							// name, turned into that package's launch intent. Any other type
							// treats it as a link opened with ACTION_VIEW.
							int type = getArguments().getInt("type");
							String uri = getArguments().getString("uri");
							if(type == 1 ){
								PackageManager pm = getActivity()
										.getPackageManager();
								Intent intent = pm.getLaunchIntentForPackage(uri);
								startActivity(intent);
							}else{
								Intent intent = new Intent(
										Intent.ACTION_VIEW,Uri.parse(uri));
								startActivity(intent);
							}
						}
					});

			alertDialogBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// 创建对话框
			return alertDialogBuilder.create();
		}

	}

}
