/*
 * Maps ChargingStation objects to and from a 19-column SQLite table through greenDAO's
 * AbstractDao, keyed by the station's string ID. The Properties ordinals, the column list in
 * createTable, the bind positions in bindValues and the cursor offsets in both readEntity methods
 * all follow one order. Adding or moving a field therefore means changing all of them together.
 * Writes pass through bindValues, and reads pass through readKey and readEntity, whose offset lets
 * the entity's columns start anywhere in a wider cursor row. The database never generates the key;
 * the entity always supplies its own ID.
 */
package com.evnera.cabs.station;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ChargingStation".
*/
public class ChargingStationDao extends AbstractDao<ChargingStation, String> {

    /**
     * This matches the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "ChargingStation";

    /**
     * Properties of entity ChargingStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as the primary key. The last argument is the
         * column name, which here is always identical to the field name.
         */
        public final static Property ID = new Property(0, String.class, "ID", true, "ID");
        public final static Property Address = new Property(1, String.class, "address", false, "address");
        public final static Property City = new Property(2, String.class, "city", false, "city");
        public final static Property DestType = new Property(3, String.class, "destType", false, "destType");
        /**
         * Integer properties are bound with bindLong and read back with getInt, and Double
         * properties map to REAL columns.
         */
        public final static Property OwnerType = new Property(4, Integer.class, "ownerType", false, "ownerType");
        public final static Property ChargePriceMin = new Property(5, Double.class, "chargePriceMin", false, "chargePriceMin");
        public final static Property ChargePriceMax = new Property(6, Double.class, "chargePriceMax", false, "chargePriceMax");
        public final static Property ParkPrice = new Property(7, Double.class, "parkPrice", false, "parkPrice");
        public final static Property TotalNum = new Property(8, Integer.class, "totalNum", false, "totalNum");
        public final static Property FastPileCount = new Property(9, Integer.class, "fastPileCount", false, "fastPileCount");
        public final static Property FreeTerminalNum = new Property(10, Integer.class, "freeTerminalNum", false, "freeTerminalNum");
        public final static Property Latitude = new Property(11, Double.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(12, Double.class, "longitude", false, "longitude");
        public final static Property Bdlatitude = new Property(13, Double.class, "bdlatitude", false, "bdlatitude");
        public final static Property Bdlongitude = new Property(14, Double.class, "bdlongitude", false, "bdlongitude");
        public final static Property Name = new Property(15, String.class, "name", false, "name");
        public final static Property User = new Property(16, String.class, "user", false, "user");
        public final static Property SlowPileCount = new Property(17, Integer.class, "slowPileCount", false, "slowPileCount");
        /**
         * Ordinals run 0 to 18 with no gaps. bindValues uses each ordinal plus one as its 1-based
         * statement position.
         */
        public final static Property UseState = new Property(18, Integer.class, "useState", false, "useState");
    };


    /**
     * Constructor without a session. DaoSession uses the two-argument form below, which links the
     * DAO to that session.
     */
    public ChargingStationDao(DaoConfig config) {
        super(config);
    }
    
    public ChargingStationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, when ifNotExists is true the statement becomes "CREATE TABLE IF NOT EXISTS
        // 'ChargingStation' (...)", so running it on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the ID column is NOT NULL; every other column accepts NULL, which fits the boxed
        // fields of the entity.
        db.execSQL("CREATE TABLE " + constraint + "'ChargingStation' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: ID
                "'address' TEXT," + // 1: address
                "'city' TEXT," + // 2: city
                "'destType' TEXT," + // 3: destType
                "'ownerType' INTEGER," + // 4: ownerType
                "'chargePriceMin' REAL," + // 5: chargePriceMin
                "'chargePriceMax' REAL," + // 6: chargePriceMax
                "'parkPrice' REAL," + // 7: parkPrice
                "'totalNum' INTEGER," + // 8: totalNum
                "'fastPileCount' INTEGER," + // 9: fastPileCount
                "'freeTerminalNum' INTEGER," + // 10: freeTerminalNum
                "'latitude' REAL," + // 11: latitude
                "'longitude' REAL," + // 12: longitude
                "'bdlatitude' REAL," + // 13: bdlatitude
                "'bdlongitude' REAL," + // 14: bdlongitude
                "'name' TEXT," + // 15: name
                "'user' TEXT," + // 16: user
                "'slowPileCount' INTEGER," + // 17: slowPileCount
                "'useState' INTEGER);"); // 18: useState
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false this yields "DROP TABLE 'ChargingStation'", which fails if the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ChargingStation'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChargingStation entity) {
        // A null field is skipped below rather than bound, so the bindings must be cleared first.
        // Without this, a slot left unbound would keep the value from the previous entity bound to
        // this statement instead of becoming NULL.
        stmt.clearBindings();
 
        String ID = entity.getID();
        if (ID != null) {
            // Statement positions are 1-based, so ID goes to slot 1 although its Property ordinal
            // is 0. A null ID leaves slot 1 NULL, which the NOT NULL key column refuses on insert.
            stmt.bindString(1, ID);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(3, city);
        }
 
        String destType = entity.getDestType();
        if (destType != null) {
            stmt.bindString(4, destType);
        }
 
        Integer ownerType = entity.getOwnerType();
        if (ownerType != null) {
            // The Integer is unboxed and widened to long for binding; readEntity narrows it back
            // with getInt.
            stmt.bindLong(5, ownerType);
        }
 
        Double chargePriceMin = entity.getChargePriceMin();
        if (chargePriceMin != null) {
            // Double values are bound as SQLite REAL, the type these columns are declared with.
            stmt.bindDouble(6, chargePriceMin);
        }
 
        Double chargePriceMax = entity.getChargePriceMax();
        if (chargePriceMax != null) {
            stmt.bindDouble(7, chargePriceMax);
        }
 
        Double parkPrice = entity.getParkPrice();
        if (parkPrice != null) {
            stmt.bindDouble(8, parkPrice);
        }
 
        Integer totalNum = entity.getTotalNum();
        if (totalNum != null) {
            stmt.bindLong(9, totalNum);
        }
 
        Integer fastPileCount = entity.getFastPileCount();
        if (fastPileCount != null) {
            // The slot numbers continue one above each Property ordinal, so fastPileCount, ordinal
            // 9, goes to slot 10.
            stmt.bindLong(10, fastPileCount);
        }
 
        Integer freeTerminalNum = entity.getFreeTerminalNum();
        if (freeTerminalNum != null) {
            stmt.bindLong(11, freeTerminalNum);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(12, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(13, longitude);
        }
 
        Double bdlatitude = entity.getBdlatitude();
        if (bdlatitude != null) {
            stmt.bindDouble(14, bdlatitude);
        }
 
        Double bdlongitude = entity.getBdlongitude();
        if (bdlongitude != null) {
            stmt.bindDouble(15, bdlongitude);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(16, name);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(17, user);
        }
 
        Integer slowPileCount = entity.getSlowPileCount();
        if (slowPileCount != null) {
            stmt.bindLong(18, slowPileCount);
        }
 
        Integer useState = entity.getUseState();
        if (useState != null) {
            // Slot 19 is the last one and corresponds to useState, ordinal 18, the final column in
            // createTable.
            stmt.bindLong(19, useState);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the first column of this entity's range, where ID sits, and returns null when
        // that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChargingStation readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so that a database NULL becomes a null field
        // rather than the zero or empty value a typed getter can return. For example, a NULL
        // totalNum at offset + 8 yields null, not 0.
        ChargingStation entity = new ChargingStation(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // city
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // destType
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ownerType
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // chargePriceMin
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // chargePriceMax
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // parkPrice
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // totalNum
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // fastPileCount
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // freeTerminalNum
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // latitude
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // longitude
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // bdlatitude
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // bdlongitude
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // name
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // user
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // slowPileCount
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // useState
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChargingStation entity, int offset) {
        // Overwrites every field of an existing object from the cursor, including setting fields
        // to null where the columns are NULL. Nothing from the object's previous state survives.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCity(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDestType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOwnerType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setChargePriceMin(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setChargePriceMax(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setParkPrice(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setTotalNum(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFastPileCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFreeTerminalNum(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLatitude(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLongitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setBdlatitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setBdlongitude(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUser(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSlowPileCount(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setUseState(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ChargingStation entity, long rowId) {
        // The row id SQLite assigns is ignored, because the key is the entity's own string ID and
        // is never generated by the database.
        return entity.getID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ChargingStation entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks stored entities as updatable in place, which is consistent with
        // every column having a setter.
        return true;
    }
    
}
