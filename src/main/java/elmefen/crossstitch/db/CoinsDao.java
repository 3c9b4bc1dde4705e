/*
 * Maps Coins objects to rows of the COINS table through greenDAO's AbstractDao, keyed by a
 * nullable Long id held in the _id column. createTable and dropTable manage the schema, the two
 * bindValues overloads copy an entity's fields into a prepared statement, and readEntity and
 * readKey rebuild values from a cursor row. All of these follow one column order, id, KIND,
 * COIN_NUMBER, so the Properties ordinals, the CREATE TABLE text, the bind indexes and the cursor
 * offsets must be changed together.
 */
package elmefen.crossstitch.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import elmefen.crossstitch.model.Coins;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table "COINS".
*/
public class CoinsDao extends AbstractDao<Coins, Long> {

    public static final String TABLENAME = "COINS";

    /**
     * Properties of entity Coins.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position in the table and in a cursor row;
         * Id is the only one flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kind = new Property(1, String.class, "kind", false, "KIND");
        public final static Property CoinNumber = new Property(2, String.class, "coinNumber", false, "COIN_NUMBER");
    }


    public CoinsDao(DaoConfig config) {
        super(config);
    }
    
    public CoinsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "COINS" and does nothing
        // when the table is already there; with false a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so an insert that
        // leaves _id unbound gets a new id assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"COINS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KIND\" TEXT," + // 1: kind
                "\"COIN_NUMBER\" TEXT);"); // 2: coinNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COINS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Coins entity) {
        // Clearing first resets every parameter to NULL, so a field skipped below because it is
        // null is stored as SQL NULL instead of keeping a value bound for an earlier entity on a
        // reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the 0-based column position: id at position
            // 0 binds to 1, kind to 2, coinNumber to 3.
            stmt.bindLong(1, id);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(2, kind);
        }
 
        String coinNumber = entity.getCoinNumber();
        if (coinNumber != null) {
            stmt.bindString(3, coinNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Coins entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // must stay identical index for index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(2, kind);
        }
 
        String coinNumber = entity.getCoinNumber();
        if (coinNumber != null) {
            stmt.bindString(3, coinNumber);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(Coins entity, long rowId) {
        // Copies the row id SQLite produced into the entity, so an object inserted with a null id
        // carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Coins entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Coins entity) {
        // Unlike getKey this dereferences entity without a check, so the caller must pass a
        // non-null entity; a null id counts as no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Coins readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and each column is read
        // at offset plus its position: with offset 3, id comes from 3, kind from 4 and coinNumber
        // from 5. isNull checks turn SQL NULL into Java null.
        Coins entity = new Coins(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // kind
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // coinNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Coins entity, int offset) {
        // Refills an existing object in place, overwriting all three fields, including setting
        // them to null when a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKind(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoinNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id at position 0, returning null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
