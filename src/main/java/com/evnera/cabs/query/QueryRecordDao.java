/*
 * Maps QueryRecord objects to the QUERY_RECORD table. The columns are 0 id, 1 keywords and 2 query
 * date, matching the Properties ordinals that bindValues and both readers rely on. Because the
 * keywords column is UNIQUE, SQLite rejects a plain insert of text that is already stored. Dates
 * are kept as epoch milliseconds, and the row id is copied into the entity after insertion.
 */
package com.evnera.cabs.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "QUERY_RECORD".
*/
public class QueryRecordDao extends AbstractDao<QueryRecord, Long> {

    public static final String TABLENAME = "QUERY_RECORD";

    /**
     * Properties of entity QueryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property KeyWords = new Property(1, String.class, "keyWords", false, "KEY_WORDS");
        public final static Property QueryDate = new Property(2, java.util.Date.class, "queryDate", false, "QUERY_DATE");
    };


    public QueryRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY_WORDS is UNIQUE, but SQLite still allows several rows whose keywords are NULL.
        db.execSQL("CREATE TABLE " + constraint + "'QUERY_RECORD' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'KEY_WORDS' TEXT UNIQUE ," + // 1: keyWords
                "'QUERY_DATE' INTEGER);"); // 2: queryDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUERY_RECORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, QueryRecord entity) {
        // Clearing first turns every field skipped below into NULL rather than leaving a value
        // from the previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id lets SQLite choose the row id; parameter indexes start at 1, one above each
        // ordinal.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String keyWords = entity.getKeyWords();
        if (keyWords != null) {
            stmt.bindString(2, keyWords);
        }
 
        java.util.Date queryDate = entity.getQueryDate();
        if (queryDate != null) {
            // Bound as epoch milliseconds; for example, a date 2 seconds after the epoch is bound
            // as 2000.
            stmt.bindLong(3, queryDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QueryRecord readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null fields; without them a missing date would
        // read back as the epoch.
        QueryRecord entity = new QueryRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keyWords
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)) // queryDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QueryRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyWords(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQueryDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QueryRecord entity, long rowId) {
        // Stores the generated row id so the entity can later be updated or deleted by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QueryRecord entity) {
        // Returns null when the entity is null or was never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows rows to be updated by their id.
        return true;
    }
    
}
