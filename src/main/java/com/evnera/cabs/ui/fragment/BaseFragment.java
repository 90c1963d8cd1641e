/*
 * Gives fragments typed access to their host BaseActivity, stored when the fragment attaches.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.evnera.cabs.ui.BaseActivity;

public class BaseFragment extends Fragment {
    private BaseActivity baseActivity;

    protected BaseActivity getBaseActivity() {
        return baseActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host extends BaseActivity; until this runs,
        // getBaseActivity returns null.
        baseActivity = (BaseActivity) activity;
    }
}
