/*
 * Base for child-order screens: it keeps the order passed in through updateNet, shows one reused
 * login dialog through the host MainActivity, and formats numbers with at most two decimals.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evnera.cabs.data.BaseChildOrder;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.dialog.LoginFragment;

import java.text.DecimalFormat;

/**
 *子订单Fragment基类
 */
public abstract class BaseChildOrderFragment extends Fragment{

    private BaseChildOrder mCurrChildOrder;
    private LoginFragment mLoginFragment;
    /**
     * Up to two decimals with no trailing zeros: 3.456 gives 3.46 and 2.0 gives 2.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("####.##");

    public void updateNet(Object object) {
        // The argument must be a BaseChildOrder, or the cast throws ClassCastException.
        mCurrChildOrder = (BaseChildOrder) object;
        if (!isAdded() || !isDetached()) {

        }
    }

    public BaseChildOrder getCurrentChildOrder()
    {
        return mCurrChildOrder;
    }

    /**
     * 显示未登录界面
     */
    public void showLoginFragment() {
        // One dialog is reused, and an earlier instance is dismissed before it is shown again; the
        // host must be a MainActivity because its support FragmentManager is used.
        if (mLoginFragment == null) {
            mLoginFragment = LoginFragment.newInstance("您尚未登录，请登录后重试。");
        } else {
            mLoginFragment.dismiss();
        }
        FragmentManager fm = ((MainActivity) getActivity()).getSupportFragmentManager();
        mLoginFragment.show(fm, "status_logout");
    }

    public String formatDecimal(double v) {
        return decimalFormat.format(v);
    }

    public String formatDecimal(float v) {
        return decimalFormat.format(v);
    }
}
