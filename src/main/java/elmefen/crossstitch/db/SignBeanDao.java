/*
 * Maps SignBean objects, which have an optional id and a required date stored as a long, to and
 * from the SIGN_BEAN table for greenDAO. createTable and dropTable manage the schema. bindValues
 * writes an entity into an insert or update statement, and readEntity and readKey rebuild one from
 * a cursor row. After an insert, updateKeyAfterInsert copies the new row id back into the entity.
 */
package elmefen.crossstitch.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import elmefen.crossstitch.model.SignBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SIGN_BEAN".
*/
public class SignBeanDao extends AbstractDao<SignBean, Long> {

    public static final String TABLENAME = "SIGN_BEAN";

    /**
     * Properties of entity SignBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in a row. The bind index is the ordinal plus one
         * because SQLite parameters start at 1; for example, Date is read at offset + 1 and bound
         * at 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, long.class, "date", false, "DATE");
    }


    public SignBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SignBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SIGN_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER NOT NULL );"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SignBean entity) {
        // Statements are reused, so clearing first keeps an id from the previous entity from
        // staying bound when this one has none.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, and SQLite then assigns the next row id for this INTEGER
        // PRIMARY KEY column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());
    }

    /**
     * Must bind the same columns at the same positions as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SignBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SignBean readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code can
        // read rows whose columns do not start at 0.
        SignBean entity = new SignBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1) // date
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SignBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.getLong(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SignBean entity, long rowId) {
        // Stores the row id SQLite produced in the entity, so the entity has a key for later
        // updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SignBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SignBean entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
