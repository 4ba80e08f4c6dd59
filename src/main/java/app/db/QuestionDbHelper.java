/*
 * Opens the database file mathsques.db at version 1 through BaseOpenHelper, passing a null cursor
 * factory.
 */
package app.db;

import android.content.Context;

import app.sqlite.BaseOpenHelper;

public class QuestionDbHelper extends BaseOpenHelper {

    public QuestionDbHelper(Context context) {
        super(context, "mathsques.db", null, 1);
    }
}
