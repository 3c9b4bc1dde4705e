/*
 * Maps WeeklyBean objects to the seventeen-column WEEKLY_BEAN table for greenDAO. The columns are
 * an optional id, text fields that may be NULL, int and long fields declared NOT NULL, and two
 * string lists each stored as a single TEXT value. bindValues binds each field at its property
 * ordinal plus one and leaves null text or lists unbound. readEntity reads each column at offset
 * plus its ordinal and turns NULL back into null. Both list fields pass through
 * WeeklyBean.StringConverter in each direction, so that converter alone decides the stored text
 * format.
 */
package elmefen.crossstitch.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import elmefen.crossstitch.model.WeeklyBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEEKLY_BEAN".
*/
public class WeeklyBeanDao extends AbstractDao<WeeklyBean, Long> {

    /**
     * The SQL in createTable and dropTable writes the table name out instead of using this
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "WEEKLY_BEAN";

    /**
     * Properties of entity WeeklyBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in readEntity; for example, Lock
         * at ordinal 10 is read from offset + 10 and bound at index 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Bgimg = new Property(2, String.class, "bgimg", false, "BGIMG");
        public final static Property Bgcolor = new Property(3, String.class, "bgcolor", false, "BGCOLOR");
        public final static Property Fontcolor = new Property(4, String.class, "fontcolor", false, "FONTCOLOR");
        /**
         * The int properties map to NOT NULL INTEGER columns. They are bound with bindLong, which
         * widens the int, and read back with getInt.
         */
        public final static Property Uploadtime = new Property(5, int.class, "uploadtime", false, "UPLOADTIME");
        public final static Property Freelimit = new Property(6, int.class, "freelimit", false, "FREELIMIT");
        public final static Property Unitprice = new Property(7, int.class, "unitprice", false, "UNITPRICE");
        public final static Property DataInsertTime = new Property(8, long.class, "dataInsertTime", false, "DATA_INSERT_TIME");
        public final static Property Collect = new Property(9, int.class, "collect", false, "COLLECT");
        public final static Property Lock = new Property(10, int.class, "lock", false, "LOCK");
        /**
         * Declared as String because the column holds converted text, while the entity holds a
         * List<String> that drawFinishedConverter translates.
         */
        public final static Property DrawFinished = new Property(11, String.class, "drawFinished", false, "DRAW_FINISHED");
        public final static Property No_assets = new Property(12, int.class, "no_assets", false, "NO_ASSETS");
        public final static Property WeeklyFileId = new Property(13, String.class, "weeklyFileId", false, "WEEKLY_FILE_ID");
        public final static Property BgUrl = new Property(14, String.class, "bgUrl", false, "BG_URL");
        public final static Property EndTime = new Property(15, long.class, "endTime", false, "END_TIME");
        public final static Property ImgArray = new Property(16, String.class, "imgArray", false, "IMG_ARRAY");
    }

    /**
     * There is one converter instance per list column, and both bindValues overloads and both
     * readEntity methods use it.
     */
    private final WeeklyBean.StringConverter drawFinishedConverter = new WeeklyBean.StringConverter();
    private final WeeklyBean.StringConverter imgArrayConverter = new WeeklyBean.StringConverter();

    public WeeklyBeanDao(DaoConfig config) {
        super(config);
    }
    
    public WeeklyBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The column order in this statement must stay in step with the Properties ordinals and
        // with the bind and read indices below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEEKLY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BGIMG\" TEXT," + // 2: bgimg
                "\"BGCOLOR\" TEXT," + // 3: bgcolor
                "\"FONTCOLOR\" TEXT," + // 4: fontcolor
                "\"UPLOADTIME\" INTEGER NOT NULL ," + // 5: uploadtime
                "\"FREELIMIT\" INTEGER NOT NULL ," + // 6: freelimit
                "\"UNITPRICE\" INTEGER NOT NULL ," + // 7: unitprice
                "\"DATA_INSERT_TIME\" INTEGER NOT NULL ," + // 8: dataInsertTime
                "\"COLLECT\" INTEGER NOT NULL ," + // 9: collect
                "\"LOCK\" INTEGER NOT NULL ," + // 10: lock
                "\"DRAW_FINISHED\" TEXT," + // 11: drawFinished
                "\"NO_ASSETS\" INTEGER NOT NULL ," + // 12: no_assets
                "\"WEEKLY_FILE_ID\" TEXT," + // 13: weeklyFileId
                "\"BG_URL\" TEXT," + // 14: bgUrl
                "\"END_TIME\" INTEGER NOT NULL ," + // 15: endTime
                "\"IMG_ARRAY\" TEXT);"); // 16: imgArray
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true the statement is DROP TABLE IF EXISTS, so dropping a missing table
        // does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEEKLY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WeeklyBean entity) {
        // The statement object is reused across entities. Without clearing, a null field here
        // would keep the value bound for the previous entity instead of being stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite assigns a row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        // Text fields are bound only when present. An absent value stays unbound after
        // clearBindings and is stored as NULL, which readEntity turns back into null.
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String bgimg = entity.getBgimg();
        if (bgimg != null) {
            stmt.bindString(3, bgimg);
        }
 
        String bgcolor = entity.getBgcolor();
        if (bgcolor != null) {
            stmt.bindString(4, bgcolor);
        }
 
        String fontcolor = entity.getFontcolor();
        if (fontcolor != null) {
            stmt.bindString(5, fontcolor);
        }
        // The primitive fields are bound every time, which matches their NOT NULL columns.
        stmt.bindLong(6, entity.getUploadtime());
        stmt.bindLong(7, entity.getFreelimit());
        stmt.bindLong(8, entity.getUnitprice());
        stmt.bindLong(9, entity.getDataInsertTime());
        stmt.bindLong(10, entity.getCollect());
        stmt.bindLong(11, entity.getLock());
 
        // The converter turns the list into one string. A null list skips the converter and leaves
        // the column NULL.
        List<String> drawFinished = entity.getDrawFinished();
        if (drawFinished != null) {
            stmt.bindString(12, drawFinishedConverter.convertToDatabaseValue(drawFinished));
        }
        stmt.bindLong(13, entity.getNo_assets());
 
        String weeklyFileId = entity.getWeeklyFileId();
        if (weeklyFileId != null) {
            stmt.bindString(14, weeklyFileId);
        }
 
        String bgUrl = entity.getBgUrl();
        if (bgUrl != null) {
            stmt.bindString(15, bgUrl);
        }
        stmt.bindLong(16, entity.getEndTime());
 
        List<String> imgArray = entity.getImgArray();
        if (imgArray != null) {
            stmt.bindString(17, imgArrayConverter.convertToDatabaseValue(imgArray));
        }
    }

    /**
     * Mirrors the DatabaseStatement overload above, so any change to a column must be made in both
     * with the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WeeklyBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String bgimg = entity.getBgimg();
        if (bgimg != null) {
            stmt.bindString(3, bgimg);
        }
 
        String bgcolor = entity.getBgcolor();
        if (bgcolor != null) {
            stmt.bindString(4, bgcolor);
        }
 
        String fontcolor = entity.getFontcolor();
        if (fontcolor != null) {
            stmt.bindString(5, fontcolor);
        }
        stmt.bindLong(6, entity.getUploadtime());
        stmt.bindLong(7, entity.getFreelimit());
        stmt.bindLong(8, entity.getUnitprice());
        stmt.bindLong(9, entity.getDataInsertTime());
        stmt.bindLong(10, entity.getCollect());
        stmt.bindLong(11, entity.getLock());
 
        List<String> drawFinished = entity.getDrawFinished();
        if (drawFinished != null) {
            stmt.bindString(12, drawFinishedConverter.convertToDatabaseValue(drawFinished));
        }
        stmt.bindLong(13, entity.getNo_assets());
 
        String weeklyFileId = entity.getWeeklyFileId();
        if (weeklyFileId != null) {
            stmt.bindString(14, weeklyFileId);
        }
 
        String bgUrl = entity.getBgUrl();
        if (bgUrl != null) {
            stmt.bindString(15, bgUrl);
        }
        stmt.bindLong(16, entity.getEndTime());
 
        List<String> imgArray = entity.getImgArray();
        if (imgArray != null) {
            stmt.bindString(17, imgArrayConverter.convertToDatabaseValue(imgArray));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL id as null instead of relying on what getLong returns
        // for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WeeklyBean readEntity(Cursor cursor, int offset) {
        // The arguments follow the WeeklyBean constructor order, which matches the ordinals.
        // Nullable columns are checked with isNull first, and NOT NULL columns are read directly.
        WeeklyBean entity = new WeeklyBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bgimg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bgcolor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fontcolor
            cursor.getInt(offset + 5), // uploadtime
            cursor.getInt(offset + 6), // freelimit
            cursor.getInt(offset + 7), // unitprice
            cursor.getLong(offset + 8), // dataInsertTime
            cursor.getInt(offset + 9), // collect
            cursor.getInt(offset + 10), // lock
            cursor.isNull(offset + 11) ? null : drawFinishedConverter.convertToEntityProperty(cursor.getString(offset + 11)), // drawFinished
            cursor.getInt(offset + 12), // no_assets
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // weeklyFileId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // bgUrl
            cursor.getLong(offset + 15), // endTime
            cursor.isNull(offset + 16) ? null : imgArrayConverter.convertToEntityProperty(cursor.getString(offset + 16)) // imgArray
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WeeklyBean entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the readEntity above,
        // overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBgimg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgcolor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFontcolor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadtime(cursor.getInt(offset + 5));
        entity.setFreelimit(cursor.getInt(offset + 6));
        entity.setUnitprice(cursor.getInt(offset + 7));
        entity.setDataInsertTime(cursor.getLong(offset + 8));
        entity.setCollect(cursor.getInt(offset + 9));
        entity.setLock(cursor.getInt(offset + 10));
        // A NULL column sets the list to null without calling the converter; otherwise the stored
        // text is converted back into a List<String>.
        entity.setDrawFinished(cursor.isNull(offset + 11) ? null : drawFinishedConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setNo_assets(cursor.getInt(offset + 12));
        entity.setWeeklyFileId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBgUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEndTime(cursor.getLong(offset + 15));
        entity.setImgArray(cursor.isNull(offset + 16) ? null : imgArrayConverter.convertToEntityProperty(cursor.getString(offset + 16)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WeeklyBean entity, long rowId) {
        // Copies the row id from the insert into the entity and returns it as the key, so later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WeeklyBean entity) {
        // Returns null both for a null entity and for an entity that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WeeklyBean entity) {
        // An entity without an id is treated as having no key.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
