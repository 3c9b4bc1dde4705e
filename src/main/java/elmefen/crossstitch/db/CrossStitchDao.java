/*
 * Maps CrossStitch objects to the 34-column CROSS_STITCH table through greenDAO's AbstractDao. The
 * columns mix integer values, byte-array BLOBs and TEXT fields, and the Long primary key sits at
 * position 10 rather than first, so readKey, the id bind and the id read all depend on that
 * position. createTable defines the schema, the two bindValues overloads write an entity's fields
 * into a statement, and the two readEntity overloads rebuild them from a cursor row. Properties
 * ordinals, the CREATE TABLE column order, bind indexes and cursor offsets all follow one order
 * and must be changed together.
 */
package elmefen.crossstitch.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import elmefen.crossstitch.model.CrossStitch;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table "CROSS_STITCH".
*/
public class CrossStitchDao extends AbstractDao<CrossStitch, Long> {

    public static final String TABLENAME = "CROSS_STITCH";

    /**
     * Properties of entity CrossStitch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position, 0 to 33; int-typed properties map
         * to INTEGER NOT NULL columns, byte[] ones to BLOB and String ones to TEXT, and only the
         * last two kinds can hold NULL.
         */
        public final static Property CharPos = new Property(0, int.class, "charPos", false, "CHAR_POS");
        public final static Property Chars = new Property(1, byte[].class, "chars", false, "CHARS");
        public final static Property ColorNum = new Property(2, int.class, "colorNum", false, "COLOR_NUM");
        public final static Property ColorRemains = new Property(3, byte[].class, "colorRemains", false, "COLOR_REMAINS");
        public final static Property Colors = new Property(4, byte[].class, "colors", false, "COLORS");
        public final static Property Columns = new Property(5, int.class, "columns", false, "COLUMNS");
        public final static Property ErrorNum = new Property(6, int.class, "errorNum", false, "ERROR_NUM");
        public final static Property ErrorPieces = new Property(7, byte[].class, "errorPieces", false, "ERROR_PIECES");
        public final static Property Errors = new Property(8, byte[].class, "errors", false, "ERRORS");
        public final static Property Fills = new Property(9, byte[].class, "fills", false, "FILLS");
        /**
         * Id is the only property flagged as primary key, and it sits at position 10, between
         * fills and offsetX, not at 0.
         */
        public final static Property Id = new Property(10, Long.class, "id", true, "_id");
        public final static Property OffsetX = new Property(11, int.class, "offsetX", false, "OFFSET_X");
        public final static Property OffsetY = new Property(12, int.class, "offsetY", false, "OFFSET_Y");
        /**
         * ORDER is an SQL keyword; it works as a column name only because createTable and
         * dropTable wrap every identifier in double quotes.
         */
        public final static Property Order = new Property(13, byte[].class, "order", false, "ORDER");
        public final static Property Pieces = new Property(14, byte[].class, "pieces", false, "PIECES");
        public final static Property Protectes = new Property(15, byte[].class, "protectes", false, "PROTECTES");
        public final static Property RemainNum = new Property(16, int.class, "remainNum", false, "REMAIN_NUM");
        public final static Property Rows = new Property(17, int.class, "rows", false, "ROWS");
        public final static Property ScaleCtrlpanel = new Property(18, int.class, "scaleCtrlpanel", false, "SCALE_CTRLPANEL");
        public final static Property Category = new Property(19, String.class, "category", false, "CATEGORY");
        public final static Property Prices = new Property(20, int.class, "prices", false, "PRICES");
        public final static Property IsNew = new Property(21, int.class, "isNew", false, "IS_NEW");
        public final static Property Extend = new Property(22, int.class, "extend", false, "EXTEND");
        public final static Property Name = new Property(23, String.class, "name", false, "NAME");
        public final static Property IsLock = new Property(24, int.class, "isLock", false, "IS_LOCK");
        public final static Property Collected = new Property(25, int.class, "collected", false, "COLLECTED");
        public final static Property IsDraw = new Property(26, int.class, "isDraw", false, "IS_DRAW");
        public final static Property SavePath = new Property(27, String.class, "savePath", false, "SAVE_PATH");
        public final static Property Width = new Property(28, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(29, int.class, "height", false, "HEIGHT");
        public final static Property IsWeek = new Property(30, int.class, "isWeek", false, "IS_WEEK");
        public final static Property NoAssert = new Property(31, int.class, "noAssert", false, "NO_ASSERT");
        public final static Property PSize = new Property(32, String.class, "pSize", false, "P_SIZE");
        public final static Property Complete = new Property(33, int.class, "complete", false, "COMPLETE");
    }


    public CrossStitchDao(DaoConfig config) {
        super(config);
    }
    
    public CrossStitchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each primitive int field becomes INTEGER NOT NULL, which is why the bind code writes
        // those unconditionally and the read code calls getInt without an isNull check. _id is
        // declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid even though it is not
        // the first column, and an insert that leaves it NULL receives a generated id.
        db.execSQL("CREATE TABLE " + constraint + "\"CROSS_STITCH\" (" +
                "\"CHAR_POS\" INTEGER NOT NULL ," + // 0: charPos
                "\"CHARS\" BLOB," + // 1: chars
                "\"COLOR_NUM\" INTEGER NOT NULL ," + // 2: colorNum
                "\"COLOR_REMAINS\" BLOB," + // 3: colorRemains
                "\"COLORS\" BLOB," + // 4: colors
                "\"COLUMNS\" INTEGER NOT NULL ," + // 5: columns
                "\"ERROR_NUM\" INTEGER NOT NULL ," + // 6: errorNum
                "\"ERROR_PIECES\" BLOB," + // 7: errorPieces
                "\"ERRORS\" BLOB," + // 8: errors
                "\"FILLS\" BLOB," + // 9: fills
                "\"_id\" INTEGER PRIMARY KEY ," + // 10: id
                "\"OFFSET_X\" INTEGER NOT NULL ," + // 11: offsetX
                "\"OFFSET_Y\" INTEGER NOT NULL ," + // 12: offsetY
                "\"ORDER\" BLOB," + // 13: order
                "\"PIECES\" BLOB," + // 14: pieces
                "\"PROTECTES\" BLOB," + // 15: protectes
                "\"REMAIN_NUM\" INTEGER NOT NULL ," + // 16: remainNum
                "\"ROWS\" INTEGER NOT NULL ," + // 17: rows
                "\"SCALE_CTRLPANEL\" INTEGER NOT NULL ," + // 18: scaleCtrlpanel
                "\"CATEGORY\" TEXT," + // 19: category
                "\"PRICES\" INTEGER NOT NULL ," + // 20: prices
                "\"IS_NEW\" INTEGER NOT NULL ," + // 21: isNew
                "\"EXTEND\" INTEGER NOT NULL ," + // 22: extend
                "\"NAME\" TEXT," + // 23: name
                "\"IS_LOCK\" INTEGER NOT NULL ," + // 24: isLock
                "\"COLLECTED\" INTEGER NOT NULL ," + // 25: collected
                "\"IS_DRAW\" INTEGER NOT NULL ," + // 26: isDraw
                "\"SAVE_PATH\" TEXT," + // 27: savePath
                "\"WIDTH\" INTEGER NOT NULL ," + // 28: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 29: height
                "\"IS_WEEK\" INTEGER NOT NULL ," + // 30: isWeek
                "\"NO_ASSERT\" INTEGER NOT NULL ," + // 31: noAssert
                "\"P_SIZE\" TEXT," + // 32: pSize
                "\"COMPLETE\" INTEGER NOT NULL );"); // 33: complete
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true dropping a missing table is a no-op; with false SQLite reports an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CROSS_STITCH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CrossStitch entity) {
        // Clearing first sets every parameter to NULL, so each nullable field skipped below is
        // stored as SQL NULL rather than keeping a value from an earlier entity on a reused
        // statement.
        stmt.clearBindings();
        // Bind index is column position plus one: charPos at position 0 binds to 1, and complete
        // at position 33 binds to 34. int getters are widened to long by bindLong.
        stmt.bindLong(1, entity.getCharPos());
 
        byte[] chars = entity.getChars();
        if (chars != null) {
            // Null arrays are left unbound and so stored as NULL; the BLOB columns accept that
            // because none is declared NOT NULL.
            stmt.bindBlob(2, chars);
        }
        // Primitive values are bound without checks, so a default 0 in the entity is written as 0,
        // never as NULL.
        stmt.bindLong(3, entity.getColorNum());
 
        byte[] colorRemains = entity.getColorRemains();
        if (colorRemains != null) {
            stmt.bindBlob(4, colorRemains);
        }
 
        byte[] colors = entity.getColors();
        if (colors != null) {
            stmt.bindBlob(5, colors);
        }
        stmt.bindLong(6, entity.getColumns());
        stmt.bindLong(7, entity.getErrorNum());
 
        byte[] errorPieces = entity.getErrorPieces();
        if (errorPieces != null) {
            stmt.bindBlob(8, errorPieces);
        }
 
        byte[] errors = entity.getErrors();
        if (errors != null) {
            stmt.bindBlob(9, errors);
        }
 
        byte[] fills = entity.getFills();
        if (fills != null) {
            stmt.bindBlob(10, fills);
        }
 
        Long id = entity.getId();
        if (id != null) {
            // id at position 10 binds to index 11; with a null id the parameter stays NULL and
            // SQLite assigns the rowid on insert.
            stmt.bindLong(11, id);
        }
        // offsetX and offsetY follow the id at positions 11 and 12, hence indexes 12 and 13.
        stmt.bindLong(12, entity.getOffsetX());
        stmt.bindLong(13, entity.getOffsetY());
 
        byte[] order = entity.getOrder();
        if (order != null) {
            stmt.bindBlob(14, order);
        }
 
        byte[] pieces = entity.getPieces();
        if (pieces != null) {
            stmt.bindBlob(15, pieces);
        }
 
        byte[] protectes = entity.getProtectes();
        if (protectes != null) {
            stmt.bindBlob(16, protectes);
        }
        // remainNum, rows and scaleCtrlpanel occupy positions 16 to 18, bound at 17 to 19.
        stmt.bindLong(17, entity.getRemainNum());
        stmt.bindLong(18, entity.getRows());
        stmt.bindLong(19, entity.getScaleCtrlpanel());
 
        // TEXT fields use the same skip-on-null rule as the BLOBs; category at position 19 binds
        // to 20.
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(20, category);
        }
        stmt.bindLong(21, entity.getPrices());
        stmt.bindLong(22, entity.getIsNew());
        stmt.bindLong(23, entity.getExtend());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(24, name);
        }
        stmt.bindLong(25, entity.getIsLock());
        stmt.bindLong(26, entity.getCollected());
        stmt.bindLong(27, entity.getIsDraw());
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(28, savePath);
        }
        stmt.bindLong(29, entity.getWidth());
        stmt.bindLong(30, entity.getHeight());
        stmt.bindLong(31, entity.getIsWeek());
        stmt.bindLong(32, entity.getNoAssert());
 
        // pSize at position 32 binds to 33, leaving NULL when the entity holds no value.
        String pSize = entity.getPSize();
        if (pSize != null) {
            stmt.bindString(33, pSize);
        }
        // Index 34 is the last one and equals the column count; adding a column means a new bind
        // here, in the other overload, in both readEntity methods and in createTable.
        stmt.bindLong(34, entity.getComplete());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CrossStitch entity) {
        // Same binding for Android's SQLiteStatement; it must match the DatabaseStatement overload
        // index for index.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCharPos());
 
        byte[] chars = entity.getChars();
        if (chars != null) {
            stmt.bindBlob(2, chars);
        }
        stmt.bindLong(3, entity.getColorNum());
 
        byte[] colorRemains = entity.getColorRemains();
        if (colorRemains != null) {
            stmt.bindBlob(4, colorRemains);
        }
 
        byte[] colors = entity.getColors();
        if (colors != null) {
            stmt.bindBlob(5, colors);
        }
        stmt.bindLong(6, entity.getColumns());
        stmt.bindLong(7, entity.getErrorNum());
 
        byte[] errorPieces = entity.getErrorPieces();
        if (errorPieces != null) {
            stmt.bindBlob(8, errorPieces);
        }
 
        byte[] errors = entity.getErrors();
        if (errors != null) {
            stmt.bindBlob(9, errors);
        }
 
        byte[] fills = entity.getFills();
        if (fills != null) {
            stmt.bindBlob(10, fills);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(11, id);
        }
        // Same position-plus-one rule as the other overload: offsetX at 11 binds to 12, offsetY at
        // 12 to 13.
        stmt.bindLong(12, entity.getOffsetX());
        stmt.bindLong(13, entity.getOffsetY());
 
        byte[] order = entity.getOrder();
        if (order != null) {
            stmt.bindBlob(14, order);
        }
 
        byte[] pieces = entity.getPieces();
        if (pieces != null) {
            stmt.bindBlob(15, pieces);
        }
 
        byte[] protectes = entity.getProtectes();
        if (protectes != null) {
            stmt.bindBlob(16, protectes);
        }
        stmt.bindLong(17, entity.getRemainNum());
        stmt.bindLong(18, entity.getRows());
        stmt.bindLong(19, entity.getScaleCtrlpanel());
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(20, category);
        }
        stmt.bindLong(21, entity.getPrices());
        stmt.bindLong(22, entity.getIsNew());
        stmt.bindLong(23, entity.getExtend());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(24, name);
        }
        stmt.bindLong(25, entity.getIsLock());
        stmt.bindLong(26, entity.getCollected());
        stmt.bindLong(27, entity.getIsDraw());
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(28, savePath);
        }
        stmt.bindLong(29, entity.getWidth());
        stmt.bindLong(30, entity.getHeight());
        stmt.bindLong(31, entity.getIsWeek());
        stmt.bindLong(32, entity.getNoAssert());
 
        String pSize = entity.getPSize();
        if (pSize != null) {
            stmt.bindString(33, pSize);
        }
        // complete at position 33 binds to 34, the final parameter.
        stmt.bindLong(34, entity.getComplete());
    }

    @Override
    protected final Long updateKeyAfterInsert(CrossStitch entity, long rowId) {
        // Stores the row id SQLite produced as the entity's id, so an object inserted without a
        // key holds it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CrossStitch entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CrossStitch entity) {
        // Unlike getKey this calls getId without a check, so entity must not be null; a null id
        // means no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key lives at position 10, so it is read at offset + 10: with offset 0 that is cursor
        // column 10, with offset 5 it is column 15.
        return cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
    }    
    
    /** @inheritdoc */
    @Override
    public CrossStitch readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, so the CrossStitch constructor parameters
        // must keep that order too. INTEGER columns are read with getInt directly, relying on
        // their NOT NULL declaration, while BLOB, TEXT and the id go through isNull so SQL NULL
        // becomes Java null. Every read is offset plus position, for example offset 2 reads name
        // from column 25.
        CrossStitch entity = new CrossStitch(
            cursor.getInt(offset + 0), // charPos
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // chars
            cursor.getInt(offset + 2), // colorNum
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // colorRemains
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // colors
            cursor.getInt(offset + 5), // columns
            cursor.getInt(offset + 6), // errorNum
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // errorPieces
            cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8), // errors
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9), // fills
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // id
            cursor.getInt(offset + 11), // offsetX
            cursor.getInt(offset + 12), // offsetY
            cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // order
            cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14), // pieces
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // protectes
            cursor.getInt(offset + 16), // remainNum
            cursor.getInt(offset + 17), // rows
            cursor.getInt(offset + 18), // scaleCtrlpanel
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // category
            cursor.getInt(offset + 20), // prices
            cursor.getInt(offset + 21), // isNew
            cursor.getInt(offset + 22), // extend
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // name
            cursor.getInt(offset + 24), // isLock
            cursor.getInt(offset + 25), // collected
            cursor.getInt(offset + 26), // isDraw
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // savePath
            cursor.getInt(offset + 28), // width
            cursor.getInt(offset + 29), // height
            cursor.getInt(offset + 30), // isWeek
            cursor.getInt(offset + 31), // noAssert
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // pSize
            cursor.getInt(offset + 33) // complete
        );
        // The returned object holds every column value from the row at the cursor's current
        // position.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CrossStitch entity, int offset) {
        // Refills an existing entity in place, overwriting all 34 fields; nullable fields become
        // null when their column is NULL instead of keeping old values.
        entity.setCharPos(cursor.getInt(offset + 0));
        entity.setChars(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setColorNum(cursor.getInt(offset + 2));
        entity.setColorRemains(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setColors(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setColumns(cursor.getInt(offset + 5));
        entity.setErrorNum(cursor.getInt(offset + 6));
        entity.setErrorPieces(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setErrors(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setFills(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        // The id is read from position 10, matching readKey, and may be set to null.
        entity.setId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setOffsetX(cursor.getInt(offset + 11));
        entity.setOffsetY(cursor.getInt(offset + 12));
        entity.setOrder(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        entity.setPieces(cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14));
        entity.setProtectes(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setRemainNum(cursor.getInt(offset + 16));
        entity.setRows(cursor.getInt(offset + 17));
        entity.setScaleCtrlpanel(cursor.getInt(offset + 18));
        // category, name, savePath and pSize are the TEXT columns, each guarded by isNull.
        entity.setCategory(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPrices(cursor.getInt(offset + 20));
        entity.setIsNew(cursor.getInt(offset + 21));
        entity.setExtend(cursor.getInt(offset + 22));
        entity.setName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setIsLock(cursor.getInt(offset + 24));
        entity.setCollected(cursor.getInt(offset + 25));
        entity.setIsDraw(cursor.getInt(offset + 26));
        entity.setSavePath(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setWidth(cursor.getInt(offset + 28));
        entity.setHeight(cursor.getInt(offset + 29));
        entity.setIsWeek(cursor.getInt(offset + 30));
        entity.setNoAssert(cursor.getInt(offset + 31));
        entity.setPSize(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        // complete is the last column, at offset + 33.
        entity.setComplete(cursor.getInt(offset + 33));
     }
    

}
