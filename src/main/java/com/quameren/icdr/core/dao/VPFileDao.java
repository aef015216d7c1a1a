/*
 * Maps VPBean objects to rows of the VPBEAN table and back for greenDAO's AbstractDao. Properties
 * gives each field an ordinal and a column, and createTable declares the columns in that order.
 * bindValues binds field i as SQL parameter i+1, and readEntity reads it at cursor column
 * offset+i, so all three must change together. On insert greenDAO binds the entity and then hands
 * the new row id to updateKeyAfterInsert, while reads go through readKey and readEntity. Null
 * fields are stored as SQL NULL and read back as null.
 */
package com.quameren.icdr.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VPBEAN, written in the form greendao-generator gives it. Inserts and queries go
 * through greenDAO's prepared statements.
 */
public class VPFileDao extends AbstractDao<VPBean, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "VPBEAN";

    /**
     * Properties of entity VPBean. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property marked as primary key; its ordinal 0 is the cursor column that readKey
         * reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each ordinal is the field's index in the values array of bindValues and its offset in
         * readEntity. The boxed type picks the cursor getter, so for example Integer columns are
         * read with getInt.
         */
        public final static Property Fid = new Property(1, Integer.class, "fid", false, "FID");
        public final static Property FileType = new Property(2, Integer.class, "fileType", false, "FILE_TYPE");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSuffix = new Property(4, String.class, "fileSuffix", false, "FILE_SUFFIX");
        public final static Property Width = new Property(5, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(6, Integer.class, "height", false, "HEIGHT");
        public final static Property Latitude = new Property(7, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Speed = new Property(9, Double.class, "speed", false, "SPEED");
        public final static Property Altitude = new Property(10, Double.class, "altitude", false, "ALTITUDE");
        public final static Property Date = new Property(11, String.class, "date", false, "DATE");
        /**
         * Long rather than Integer, so sizes past 2^31 bytes, such as 3,000,000,000, fit.
         */
        public final static Property FileSize = new Property(12, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property EditTime = new Property(13, String.class, "editTime", false, "EDIT_TIME");
    }

    public VPFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // True yields "CREATE TABLE IF NOT EXISTS 'VPBEAN' (...)", so repeat calls do nothing;
        // false makes execSQL throw when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VPBEAN' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'FID' INTEGER," +
                "'FILE_TYPE' INTEGER," +
                "'FILE_NAME' TEXT," +
                "'FILE_SUFFIX' TEXT," +
                "'WIDTH' INTEGER," +
                "'HEIGHT' INTEGER," +
                "'LATITUDE' REAL," +
                "'LONGITUDE' REAL," +
                "'SPEED' REAL," +
                "'ALTITUDE' REAL," +
                "'DATE' TEXT," +
                "'FILE_SIZE' INTEGER," +
                "'EDIT_TIME' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VPBEAN'");
    }

    /**
     * Binds the columns in Properties order; null values stay unbound, so they are stored as NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, VPBean entity) {
        // The statement is reused between entities, so without this a null field would keep the
        // value bound for the previous entity.
        stmt.clearBindings();
        // The order must follow the Properties ordinals; SQLite parameters count from 1, so
        // FileName at index 3 goes to parameter 4.
        Object[] values = {entity.getId(), entity.getFid(), entity.getFileType(),
                entity.getFileName(), entity.getFileSuffix(), entity.getWidth(), entity.getHeight(),
                entity.getLatitude(), entity.getLongitude(), entity.getSpeed(), entity.getAltitude(),
                entity.getDate(), entity.getFileSize(), entity.getEditTime()};
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof String) {
                stmt.bindString(i + 1, (String) value);
            } else if (value instanceof Double) {
                stmt.bindDouble(i + 1, (Double) value);
            } else if (value != null) {
                // Integer and Long fields both land here and are widened, so a width of 1920 binds
                // as the long 1920.
                stmt.bindLong(i + 1, ((Number) value).longValue());
            }
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VPBean readEntity(Cursor cursor, int offset) {
        // Builds a fresh VPBean and fills it through the overload below; offset is where this
        // entity's columns start in the cursor.
        VPBean entity = new VPBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VPBean entity, int offset) {
        // isNull is checked first because the primitive getters cannot yield null, so an empty
        // column stays null instead of becoming a number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFileType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileSuffix(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWidth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setSpeed(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setAltitude(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileSize(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setEditTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(VPBean entity, long rowId) {
        // rowId is the id SQLite gave the new row; writing it back lets getKey find that row for
        // later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Public (greenDAO declares it protected) because DaoProvider reloads rows by this key.
     */
    @Override
    public Long getKey(VPBean entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
