/*
 * Checks that AarDBHelper.onUpgrade from version 1 to 2 keeps rows already in the login-time table
 * and creates the inner-ad-click table again when it is missing. The test writes one row, drops
 * the other table, calls the upgrade on the same open database, and then reads both tables back.
 */
package com.synotix.ui.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AarDBHelperTest {

    @Test
    public void upgradeKeepsRowsAndAddsMissingTable() {
        AarDBHelper helper = new AarDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LoginTimeTable.TIME_TYPE, 0);
        values.put(LoginTimeTable.LOGIN_TIME, 1234L);
        db.insert(LoginTimeTable.TABLE_NAME, null, values);
        // Dropping the table sets up the case under test. If onUpgrade did not create it, the
        // COUNT query below would fail on a missing table instead of returning 0.
        db.execSQL("DROP TABLE " + InnerAdClickTable.TABLE_NAME);

        helper.onUpgrade(db, 1, 2);

        Cursor logins = db.rawQuery("SELECT " + LoginTimeTable.LOGIN_TIME + " FROM " + LoginTimeTable.TABLE_NAME, null);
        logins.moveToFirst();
        assertEquals(1234L, logins.getLong(0));
        logins.close();
        // A new, empty table counts 0 rows, which shows it was created and not carried over with
        // data.
        Cursor ads = db.rawQuery("SELECT COUNT(*) FROM " + InnerAdClickTable.TABLE_NAME, null);
        ads.moveToFirst();
        assertEquals(0, ads.getInt(0));
        ads.close();
    }
}
