/*
 * Stores and reads integer scores by key in the private score_data SharedPreferences file, which
 * is shared by the game, home and result screens.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;

public class ScorePrefs {
    private static final String SCORE_PREFS = "score_data";

    public static void saveScore(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SCORE_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so a read that follows straight after, as on the result
        // screen, sees the new value.
        sharedPreferences.edit().putInt(key, value).commit();

    }

    public static int getScore(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SCORE_PREFS, Context.MODE_PRIVATE);
        // 00 is the int literal zero, so a key that was never saved reads as 0.
        return sharedPreferences.getInt(key, 00);
    }
}
