/*
 * At process start, initializes the shared runtime with the application context, installs crash
 * reporting with a custom report sender, and then starts push messaging in debug mode.
 */
package com.evnera.cabs;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "")
public class CabsApplication extends Application {

	private static final String TAG = CabsApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		SystemRuntime.getInstance.initanize(getApplicationContext());
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(
				new IOReportSender());

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

}
