/*
 * Holds one DAO per entity over a shared database. Each DAO is built from this session's own copy
 * of the master's configuration, with its own identity scope. Sessions are created by
 * DaoMaster.newSession, and the getters return the same DAO instances for the life of the session.
 */
package com.evnera.cabs.query;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/ public class DaoSession extends AbstractDaoSession {

    private final DaoConfig queryRecordDaoConfig;
    private final DaoConfig favoriteStationDaoConfig;

    private final QueryRecordDao queryRecordDao;
    private final FavoriteStationDao favoriteStationDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set on the next line local to this session, so the
        // master's shared config is left as it was.
        queryRecordDaoConfig = daoConfigMap.get(QueryRecordDao.class).clone();
        queryRecordDaoConfig.initIdentityScope(type);

        favoriteStationDaoConfig = daoConfigMap.get(FavoriteStationDao.class).clone();
        favoriteStationDaoConfig.initIdentityScope(type);

        queryRecordDao = new QueryRecordDao(queryRecordDaoConfig, this);
        favoriteStationDao = new FavoriteStationDao(favoriteStationDaoConfig, this);

        // Maps each entity class to its DAO so that the base session's generic entity methods can
        // find it.
        registerDao(QueryRecord.class, queryRecordDao);
        registerDao(FavoriteStation.class, favoriteStationDao);
    }
    
    public QueryRecordDao getQueryRecordDao() {
        return queryRecordDao;
    }

    public FavoriteStationDao getFavoriteStationDao() {
        return favoriteStationDao;
    }

}
