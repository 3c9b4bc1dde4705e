// Stand-in for the greenDAO upgrade helper (com.github.yuweiguocn.library.greendao.MigrationHelper): a small working one.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the rows of each DAO's table across a schema upgrade: the table is copied to a temporary
 * one, recreated with the DAO's createTable, the columns both share are copied back and the
 * temporary table is dropped. A new NOT NULL column without a default gets 0 (or '' for text).
 */
public final class MigrationHelper {

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            migrate(db, daoClass);
        }
    }

    private static void migrate(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        String table = new DaoConfig(db, daoClass).tablename;
        if (!tableExists(db, table)) {
            createTable(db, daoClass, true);
            return;
        }
        String temp = table + "_TEMP";
        db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
        db.execSQL("CREATE TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
        db.execSQL("DROP TABLE \"" + table + "\"");
        createTable(db, daoClass, false);

        Set<String> oldColumns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + temp + "\")", null);
        try {
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (oldColumns.contains(name)) {
                    columns.add("\"" + name + "\"");
                    values.add("\"" + name + "\"");
                } else if (cursor.getInt(cursor.getColumnIndex("notnull")) == 1
                        && cursor.isNull(cursor.getColumnIndex("dflt_value"))) {
                    String type = cursor.getString(cursor.getColumnIndex("type")).toUpperCase();
                    columns.add("\"" + name + "\"");
                    values.add(type.contains("TEXT") ? "''" : "0");
                }
            }
        } finally {
            cursor.close();
        }
        if (!columns.isEmpty()) {
            db.execSQL("INSERT INTO \"" + table + "\" (" + join(columns) + ") SELECT " + join(values)
                    + " FROM \"" + temp + "\"");
        }
        db.execSQL("DROP TABLE \"" + temp + "\"");
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass, boolean ifNotExists) {
        try {
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, ifNotExists);
        } catch (Exception e) {
            throw new DaoException("Could not create the table of " + daoClass.getName(), e);
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
