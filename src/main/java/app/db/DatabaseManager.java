/*
 * Wraps a QuestionDbHelper built from the given Context and exposes it through the public helper
 * field.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {

    public SQLiteOpenHelper helper;

    public DatabaseManager(Context context) {
        helper = new QuestionDbHelper(context);
    }
}
