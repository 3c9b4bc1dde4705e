/*
 * Opens the app database through greenDAO's development helper but replaces its upgrade step with
 * a schema migration of the coins and sign tables.
 */
package elmefen.crossstitch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class MyOpenHelper extends DaoMaster.DevOpenHelper {
    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Migrates only on an upgrade to version 2. Because super is not called, any other version
        // change runs no upgrade code at all.
        if (oldVersion < newVersion && newVersion == 2) {
            MigrationHelper.migrate(db,
                    CoinsDao.class,
                    SignBeanDao.class
            );


        }
    }

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
