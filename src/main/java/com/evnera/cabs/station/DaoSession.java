/*
 * Creates a single ChargingStationDao for one database, gives it its own copy of the shared config
 * with an identity scope of the requested type, and registers it so the base session can route
 * ChargingStation operations to it. clear empties that DAO's identity scope.
 */
package com.evnera.cabs.station;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chargingStationDaoConfig;

    private final ChargingStationDao chargingStationDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from changing the shared config in the map. The map must
        // contain an entry for ChargingStationDao, or get returns null here.
        chargingStationDaoConfig = daoConfigMap.get(ChargingStationDao.class).clone();
        chargingStationDaoConfig.initIdentityScope(type);

        chargingStationDao = new ChargingStationDao(chargingStationDaoConfig, this);

        // Registration is what lets the base session's generic methods find this DAO from the
        // ChargingStation class.
        registerDao(ChargingStation.class, chargingStationDao);
    }
    
    public void clear() {
        // Drops the cached entities so that later reads go back to the database.
        chargingStationDaoConfig.getIdentityScope().clear();
    }

    public ChargingStationDao getChargingStationDao() {
        return chargingStationDao;
    }

}
