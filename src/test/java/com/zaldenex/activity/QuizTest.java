/*
 * Drives the home, game and result screens on Robolectric by clicking views with performClick and
 * reading back their texts and the resource ids their backgrounds were made from. Each test builds
 * the next activity itself from the intent the previous one started, and pauses, stops or restarts
 * home to act out the back stack. Records are seeded through ScorePrefs under "recordscore" before
 * GameActivity is built, so the screens show them at once. Timer ticks are run one at a time by
 * hand.
 */
package com.zaldenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import app.db.ScorePrefs;

import com.zaldenex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, a run of questions from the packaged database, and the result, joined as the app joins
 * them. GameActivity's timer reposts itself, so the main looper is never idled while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * These two arrays run in parallel: index i holds an option's clickable container in one and
     * its text view in the other, and option() depends on that pairing.
     */
    static final int[] OPTIONS = {R.id.cl_optionone, R.id.cl_optiontwo, R.id.cl_optionthree, R.id.cl_optionfour};
    static final int[] OPTION_TEXTS = {R.id.tv_optionone, R.id.tv_optiontwo, R.id.tv_optionthree, R.id.tv_optionfour};

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int background(Activity activity, int id) {
        // This compares the drawable's source resource id, so the asserts check which drawable was
        // set, such as R.drawable.ic_wrong, and not how it looks.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The option whose text is (or, with right false, is not) the current answer. */
    static int option(GameActivity game, boolean right) {
        // The loop has no bound, so a matching option must exist: with right true, one text must
        // equal correctAnswer, and with false, at least one must differ. Otherwise the index
        // passes 3 and the array access throws.
        for (int i = 0; ; i++) {
            if (text(game, OPTION_TEXTS[i]).equals(game.correctAnswer) == right) {
                return OPTIONS[i];
            }
        }
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void runFromHomeEndsOnResultAndRaisesTheRecordShownAtHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("00", text(home.get(), R.id.tv_bestscore));
        tap(home.get(), R.id.iv_playbtn);
        Intent play = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();

        GameActivity game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
        // Questions 1 to 20 are answered right and 21 to 30 wrong, which gives the 20 right and 10
        // wrong asserted on the result screen.
        for (int number = 1; number <= 30; number++) {
            assertEquals(String.valueOf(number), text(game, R.id.tv_quesnumber));
            tap(game, option(game, number <= 20));
            tap(game, R.id.cl_nextbtn);
        }
        assertTrue(game.isFinishing());
        assertFalse(game.timerHandler.hasCallbacks(game.timerRunnable));

        ActivityController<ResultActivity> result =
                Robolectric.buildActivity(ResultActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertEquals("20", text(result.get(), R.id.tv_right));
        assertEquals("20", text(result.get(), R.id.tv_correct));
        assertEquals("10", text(result.get(), R.id.tv_wrong));
        // Home showed "00", so 20 is a new record and becomes the best score.
        assertEquals("20", text(result.get(), R.id.tv_bestscore));
        tap(result.get(), R.id.btn_home);
        assertTrue(result.get().isFinishing());

        // Home was only stopped, so restarting and resuming it has it read the stored record
        // again.
        home.restart().resume();
        assertEquals("20", text(home.get(), R.id.tv_bestscore));
    }

    @Test
    public void answersMarkOptionsLockThemAndStartTheTimer() {
        ScorePrefs.saveScore(RuntimeEnvironment.getApplication(), "recordscore", 7);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("7", text(game, R.id.tv_bestscore));

        tap(game, R.id.cl_nextbtn);
        assertEquals("Please Select any one option", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(game, R.id.tv_quesnumber));

        int wrong = option(game, false);
        tap(game, wrong);
        assertEquals(R.drawable.ic_wrong, background(game, wrong));
        assertEquals(R.drawable.ic_rightbg, background(game, option(game, true)));
        assertEquals("00", text(game, R.id.tv_Score));
        for (int id : OPTIONS) {
            assertFalse(game.findViewById(id).isEnabled());
        }

        // The clock is moved to 83456 ms after startTime, which is 1 minute, 23 seconds and 456
        // ms. runOneTask then runs only the posted timer tick.
        SystemClock.setCurrentTimeMillis(game.startTime + 83456);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("1:23:456", text(game, R.id.tv_timer));

        tap(game, R.id.cl_nextbtn);
        assertEquals("2", text(game, R.id.tv_quesnumber));
        assertEquals("2", text(game, R.id.tv_bottomquenum));
        for (int id : OPTIONS) {
            assertEquals(R.drawable.ic_optionbg, background(game, id));
            assertTrue(game.findViewById(id).isEnabled());
        }

        int right = option(game, true);
        tap(game, right);
        assertEquals(R.drawable.ic_rightbg, background(game, right));
        assertEquals("1", text(game, R.id.tv_Score));

        // Leaving through cl_back must finish the game and take the timer callback off its
        // handler.
        tap(game, R.id.cl_back);
        assertTrue(game.isFinishing());
        assertFalse(game.timerHandler.hasCallbacks(game.timerRunnable));
    }

    @Test
    public void systemBackAfterAnAnswerStopsTheTimer() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        tap(game, R.id.cl_optionone);
        // The system back goes through onBackPressed and then the whole lifecycle down to destroy.
        // The timer was started by the answer tap just before.
        game.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(game.timerHandler.hasCallbacks(game.timerRunnable));
    }

    @Test
    public void lowerScoreKeepsTheRecord() {
        ScorePrefs.saveScore(RuntimeEnvironment.getApplication(), "recordscore", 25);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // This jumps to the last question, index 29 shown as 30. One right answer followed by Next
        // then ends the run with 1 right and 29 wrong, and since 1 is below 25 the record stays.
        game.questionIndex = 29;
        game.showQuestion();
        tap(game, option(game, true));
        tap(game, R.id.cl_nextbtn);

        ResultActivity result =
                Robolectric.buildActivity(ResultActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("1", text(result, R.id.tv_right));
        assertEquals("29", text(result, R.id.tv_wrong));
        assertEquals("25", text(result, R.id.tv_bestscore));
    }
}
