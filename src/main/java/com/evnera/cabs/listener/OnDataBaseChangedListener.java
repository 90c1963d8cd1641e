/*
 * A callback that receives the greenDAO AbstractDao whose database data has changed.
 */
package com.evnera.cabs.listener;

import de.greenrobot.dao.AbstractDao;

public interface OnDataBaseChangedListener {
	void onDataBaseChanged(AbstractDao<?, ?> dao);

}
