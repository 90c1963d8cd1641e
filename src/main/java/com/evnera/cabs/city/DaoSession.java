/*
 * A greenDAO session that holds the one DAO for CityRecord. The constructor takes the shared
 * config for CityRecordDao from the map and clones it. It sets the requested identity scope on
 * that copy, builds the DAO and registers it for the CityRecord entity. getCityRecordDao then
 * hands out that same instance.
 */
package com.evnera.cabs.city;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/ public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cityRecordDaoConfig;

    private final CityRecordDao cityRecordDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The identity scope is set on the clone, so the config held in the shared map is left
        // unchanged.
        cityRecordDaoConfig = daoConfigMap.get(CityRecordDao.class).clone();
        cityRecordDaoConfig.initIdentityScope(type);

        cityRecordDao = new CityRecordDao(cityRecordDaoConfig, this);

        registerDao(CityRecord.class, cityRecordDao);
    }
    
    public CityRecordDao getCityRecordDao() {
        return cityRecordDao;
    }

}
