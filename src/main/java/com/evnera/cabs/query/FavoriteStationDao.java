/*
 * Maps FavoriteStation objects to and from the FAVORITE_STATION table for the greenDAO base class.
 * Column positions are fixed by the Properties ordinals: 0 id, 1 station id, 2 station name, 3 add
 * time. bindValues, readEntity and readKey must all use that same order. Dates are stored as epoch
 * milliseconds in an INTEGER column, and after an insert the generated row id is written back into
 * the entity.
 */
package com.evnera.cabs.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITE_STATION".
*/
public class FavoriteStationDao extends AbstractDao<FavoriteStation, Long> {

    public static final String TABLENAME = "FAVORITE_STATION";

    /**
     * Properties of entity FavoriteStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key, which is stored in the column named
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StationId = new Property(1, String.class, "stationId", false, "STATION_ID");
        public final static Property StationName = new Property(2, String.class, "stationName", false, "STATION_NAME");
        public final static Property AddTime = new Property(3, java.util.Date.class, "addTime", false, "ADD_TIME");
    };


    public FavoriteStationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Inserted between CREATE TABLE and the table name; when it is empty, creation fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_STATION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STATION_ID' TEXT," + // 1: stationId
                "'STATION_NAME' TEXT," + // 2: stationName
                "'ADD_TIME' INTEGER);"); // 3: addTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_STATION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteStation entity) {
        // Statements are reused, so old values are cleared first; any field skipped below is then
        // bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite assigns a new row id on
        // insert.
        if (id != null) {
            // SQL parameter indexes start at 1, one above each Properties ordinal.
            stmt.bindLong(1, id);
        }
 
        String stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindString(2, stationId);
        }
 
        String stationName = entity.getStationName();
        if (stationName != null) {
            stmt.bindString(3, stationName);
        }
 
        java.util.Date addTime = entity.getAddTime();
        if (addTime != null) {
            // Stored as milliseconds since the epoch; for example, a Date 1.5 seconds after the
            // epoch is bound as 1500.
            stmt.bindLong(4, addTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, and column offset + 0 holds
        // the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteStation readEntity(Cursor cursor, int offset) {
        // Checking isNull first keeps NULL columns as null fields rather than 0, or a Date at the
        // epoch.
        FavoriteStation entity = new FavoriteStation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // stationName
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // addTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteStation entity, int offset) {
        // Refills an existing entity in place, using the same column order as the constructing
        // version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStationName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FavoriteStation entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes can find the row
        // by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavoriteStation entity) {
        // Returns null both for a null entity and for one that was never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows by their key.
        return true;
    }
    
}
