package app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens a database that ships in assets/databases/, copying it into the app's database folder on
 * the first open.
 */
public class BaseOpenHelper extends SQLiteAssetHelper {

    /**
     * name is the file under assets/databases/; version is as for SQLiteOpenHelper.
     */
    public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
