/*
 * A callback that receives the new and old framework Fragment when one replaces the other.
 */
package com.evnera.cabs.listener;

import android.app.Fragment;

public interface OnChangedFragmentListener {

	//只处理fragment的切换
	void onChanged(Fragment newFragment,Fragment oldFragement);
}
