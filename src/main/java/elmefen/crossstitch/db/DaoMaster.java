package elmefen.crossstitch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of schema version 2: knows the four DAOs of this package, creates their tables and opens
 * sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 2;

    /** Creates the tables of all four DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        WeeklyBeanDao.createTable(db, ifNotExists);
        CoinsDao.createTable(db, ifNotExists);
        CrossStitchDao.createTable(db, ifNotExists);
        SignBeanDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all four DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        WeeklyBeanDao.dropTable(db, ifExists);
        CoinsDao.dropTable(db, ifExists);
        CrossStitchDao.dropTable(db, ifExists);
        SignBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(WeeklyBeanDao.class);
        registerDaoClass(CoinsDao.class);
        registerDaoClass(CrossStitchDao.class);
        registerDaoClass(SignBeanDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on a new database; what an upgrade does is left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** Drops all tables and creates them again on an upgrade, so their rows are lost. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
