/*
 * Runs a timed quiz over rows loaded from the mathquestion table. onCreate loads every row into
 * questions and calls showQuestion, which copies the current row into the text views and into the
 * option and correctAnswer fields. A tap on an option sets its selected flag and calls
 * checkAnswer, which starts the timer on the first answer, disables the options, marks the choice
 * and adds to score. The next button then clears the flags and backgrounds and moves on, or after
 * the thirtieth question saves the score and opens ResultActivity.
 */
package com.zaldenex.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.db.DatabaseManager;
import app.db.ScorePrefs;
import app.model.Question;

import com.zaldenex.R;

import java.util.ArrayList;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {

       /**
        * uptimeMillis reading taken when the timer starts; timerRunnable measures elapsed time
        * from it.
        */
       public long startTime = 0L;
            /**
             * Stays null until the first answer, so checkAnswer uses it to tell whether the timer
             * has started, and every stop path checks it before removing callbacks.
             */
            public Handler timerHandler = null;

            public long elapsedMillis;
            public long totalMillis = 0L;
            public int seconds;
            public int minutes;
            public int milliseconds;

            public TextView timerText;

            /**
             * Added to each elapsed reading to give totalMillis.
             */
            public long savedTime;


            /**
             * A tap sets one flag and disables the options, so at most one flag is true until the
             * next button clears all four; next refuses to advance while all four are false.
             */
            public Boolean optionOneSelected = false;
        public Boolean optionTwoSelected = false;
        public Boolean optionThreeSelected = false;
        public Boolean optionFourSelected = false;

        public Context context;

        public TextView questionNumberText, questionText, optionOneText, optionTwoText, optionThreeText, optionFourText, scoreText, bestScoreText, bottomQuestionNumber;

        /**
         * Filled once in onCreate in cursor order; questionIndex indexes into it.
         */
        public ArrayList<Question> questions;
        public Cursor cursor;
        public DatabaseManager dbManager;
        /**
         * Zero-based position in questions; the next handler ends the game when it is 29, so at
         * most the first 30 rows are shown.
         */
        public int questionIndex = 0;
        /**
         * Count of correct answers, mirrored into scoreText after each one.
         */
        public int score = 0;

        /**
         * Copied from the current Question by showQuestion; checkAnswer compares each option
         * string to correctAnswer with equals.
         */
        public String correctAnswer, optionOneValue, optionTwoValue, optionThreeValue, optionFourValue;


        public ConstraintLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, backLayout, nextButtonLayout;

        /**
         * Recomputes the display from totalMillis and reposts itself on the same handler with no
         * delay, so it keeps repeating until removeCallbacks is called.
         */
        public Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Both readings come from uptimeMillis, so the difference does not change when the
                // wall clock is adjusted.
                elapsedMillis = SystemClock.uptimeMillis() - startTime;
                totalMillis = savedTime + elapsedMillis;

                // For example totalMillis 125430 gives 125 seconds, so 2 minutes and 5 seconds,
                // with 430 milliseconds left over.
                seconds = (int) (totalMillis / 1000);
                minutes = seconds / 60;
                seconds = seconds % 60;
                milliseconds = (int) (totalMillis % 1000);

                // Minutes are not padded, seconds pad to two digits and milliseconds to three, so
                // the example above shows as 2:05:430.
                timerText.setText("" + minutes + ":"
                        + String.format("%02d", seconds) + ":"
                        + String.format("%03d", milliseconds));

                timerHandler.postDelayed(this, 0);
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game);

            context = GameActivity.this;
            dbManager = new DatabaseManager(context);

            // Clearing translucent status and letting the window draw system bar backgrounds makes
            // setStatusBarColor take effect; that call exists only from Lollipop on, hence the
            // version check.
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            }

            questions = new ArrayList<>();
            // Opens the database through the helper before any view lookup or query in this
            // method.
            dbManager.helper.getReadableDatabase();

            optionOneText = findViewById(R.id.tv_optionone);
            optionTwoText = findViewById(R.id.tv_optiontwo);
            optionThreeText = findViewById(R.id.tv_optionthree);
            optionFourText = findViewById(R.id.tv_optionfour);
            questionText = findViewById(R.id.tv_question);
            timerText = findViewById(R.id.tv_timer);
            scoreText = findViewById(R.id.tv_Score);
            bestScoreText = findViewById(R.id.tv_bestscore);
            optionOneLayout = findViewById(R.id.cl_optionone);
            optionTwoLayout = findViewById(R.id.cl_optiontwo);
            optionThreeLayout = findViewById(R.id.cl_optionthree);
            optionFourLayout = findViewById(R.id.cl_optionfour);
            bottomQuestionNumber = findViewById(R.id.tv_bottomquenum);
            backLayout = findViewById(R.id.cl_back);
            nextButtonLayout = findViewById(R.id.cl_nextbtn);
            questionNumberText = findViewById(R.id.tv_quesnumber);

            // This activity is the one listener for all six clickable layouts and switches on the
            // view id.
            backLayout.setOnClickListener(this);
            optionOneLayout.setOnClickListener(this);
            optionTwoLayout.setOnClickListener(this);
            optionThreeLayout.setOnClickListener(this);
            optionFourLayout.setOnClickListener(this);
            nextButtonLayout.setOnClickListener(this);

            // The record saved under recordscore; a missing key reads as 0 and is shown as 00.
            int bestScore = ScorePrefs.getScore(context, "recordscore");
            if (bestScore == 0) {
                bestScoreText.setText("00");
            } else {
                bestScoreText.setText(String.valueOf(bestScore));
            }

            SQLiteDatabase database = dbManager.helper.getWritableDatabase();
            // SELECT * relies on column order: index 0 is skipped and indexes 1 to 6 fill the
            // question, the four options and the answer in that order.
            cursor = database.rawQuery("SELECT * FROM mathquestion", null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    Question question = new Question();
                    question.question = cursor.getString(1);
                    question.optionOne = cursor.getString(2);
                    question.optionTwo = cursor.getString(3);
                    question.optionThree = cursor.getString(4);
                    question.optionFour = cursor.getString(5);
                    question.answer = cursor.getString(6);

                    questions.add(question);
                }
            }
            cursor.close();
            // Shows questions.get(0), so an empty table makes this call throw
            // IndexOutOfBoundsException.
            showQuestion();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // However the activity ends, the timer must not keep posting to it.
            if (timerHandler != null) {
                timerHandler.removeCallbacks(timerRunnable);
            }
        }

        /**
         * Turns clicks on the four option layouts on or off; disabled views ignore taps, which
         * stops a second answer being scored for the same question.
         */
        public final void setOptionsEnabled(boolean enabled) {
            optionOneLayout.setEnabled(enabled);
            optionTwoLayout.setEnabled(enabled);
            optionThreeLayout.setEnabled(enabled);
            optionFourLayout.setEnabled(enabled);
        }

        public final void checkAnswer() {

            // The timer starts with the first answer
            if (timerHandler == null) {
                // startTime is taken at this moment, so time spent before the first answer is not
                // counted.
                timerHandler = new Handler();
                startTime = SystemClock.uptimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
            }

            // Disabled before scoring so the result of this tap stands until next is pressed.
            setOptionsEnabled(false);

                // The flags are tested in order one to four and only the set one matters. A
                // correct choice gets the ic_rightbg background, raises score and updates
                // scoreText. A wrong one gets ic_wrong, and the first other option equal to
                // correctAnswer gets ic_rightbg; if none matches, only the wrong mark appears.
                if (optionOneSelected) {
                    if (optionOneValue.equals(correctAnswer)) {
                        optionOneLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        score++;
                        scoreText.setText(String.valueOf(score));
                    } else {
                        optionOneLayout.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                        if (optionTwoValue.equals(correctAnswer)) {
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionThreeValue.equals(correctAnswer)) {
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionFourValue.equals(correctAnswer)) {
                            optionFourLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        }
                    }
                } else if (optionTwoSelected) {
                    if (optionTwoValue.equals(correctAnswer)) {
                        optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        score++;
                        scoreText.setText(String.valueOf(score));
                    } else {
                        optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                        if (optionOneValue.equals(correctAnswer)) {
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionThreeValue.equals(correctAnswer)) {
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionFourValue.equals(correctAnswer)) {
                            optionFourLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));

                        }
                    }
                } else if (optionThreeSelected) {
                    if (optionThreeValue.equals(correctAnswer)) {
                        optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        score++;
                        scoreText.setText(String.valueOf(score));
                    } else {
                        optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                        if (optionOneValue.equals(correctAnswer)) {
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionTwoValue.equals(correctAnswer)) {
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionFourValue.equals(correctAnswer)) {
                            optionFourLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));

                        }
                    }
                } else if (optionFourSelected) {
                    if (optionFourValue.equals(correctAnswer)) {
                        optionFourLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        score++;
                        scoreText.setText(String.valueOf(score));
                    } else {
                        optionFourLayout.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
                        if (optionOneValue.equals(correctAnswer)) {
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionTwoValue.equals(correctAnswer)) {
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));
                        } else if (optionThreeValue.equals(correctAnswer)) {
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.ic_rightbg));

                        }
                    }
                }
            }


        /**
         * Reads the row at questionIndex into the views and the comparison fields, and shows
         * questionIndex + 1 as the number, so index 0 displays as 1.
         */
        public final void showQuestion() {
            questionText.setText(questions.get(questionIndex).question);
            optionOneText.setText(questions.get(questionIndex).optionOne);
            optionTwoText.setText(questions.get(questionIndex).optionTwo);
            optionThreeText.setText(questions.get(questionIndex).optionThree);
            optionFourText.setText(questions.get(questionIndex).optionFour);

            correctAnswer = questions.get(questionIndex).answer;
            optionOneValue = questions.get(questionIndex).optionOne;
            optionTwoValue = questions.get(questionIndex).optionTwo;
            optionThreeValue = questions.get(questionIndex).optionThree;
            optionFourValue = questions.get(questionIndex).optionFour;

            questionNumberText.setText(String.valueOf(questionIndex + 1));
            bottomQuestionNumber.setText(String.valueOf(questionIndex + 1));
        }

        @Override
        public void onClick(View v) {
            // Each option case sets its own flag before checkAnswer, which reads the flags to know
            // which layout was tapped.
            switch (v.getId()) {
                case R.id.cl_optionone:
                    optionOneSelected = true;
                    checkAnswer();
                    break;

                case R.id.cl_optiontwo:
                    optionTwoSelected = true;
                    checkAnswer();
                    break;

                case R.id.cl_optionthree:
                    optionThreeSelected = true;
                    checkAnswer();
                    break;
                case R.id.cl_optionfour:
                    optionFourSelected = true;
                    checkAnswer();
                    break;

                case R.id.cl_nextbtn:

                    // Next needs an answered question; with no flag set it only shows a toast and
                    // leaves the index alone.
                    if (!optionOneSelected && !optionTwoSelected && !optionThreeSelected && !optionFourSelected) {
                        Toast.makeText(context, "Please Select any one option", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (questionIndex == 29){


            // At index 29, the thirtieth question, the game ends: the score is read back from
            // scoreText and saved under score for ResultActivity.
            int finalScore = Integer.parseInt(scoreText.getText().toString());
            ScorePrefs.saveScore(context, "score", finalScore);
            int previousScore = ScorePrefs.getScore(context, "recordscore");

            // An equal score also rewrites the record: with a previous record of 12, a final 12
            // saves 12 again, a final 15 saves 15 and a final 10 leaves 12.
            if (finalScore >= previousScore) {
                ScorePrefs.saveScore(context, "recordscore", finalScore);
            }

                        // score is zeroed and the timer stopped before the screen changes.
                        score = 0;

                        if (timerHandler != null) {
                            timerHandler.removeCallbacks(timerRunnable);
                        }

                        // finish removes this activity right after starting the results, so going
                        // back from there does not return to the ended game.
                        Intent intent = new Intent(context, ResultActivity.class);
                        startActivity(intent);
                        finish();

                        return;
                    }


                    // Reaching here means an option was answered and more questions remain; flags
                    // and ic_optionbg backgrounds are reset so checkAnswer starts clean on the
                    // next row.
                    optionOneSelected = false;
                    optionTwoSelected = false;
                    optionThreeSelected = false;
                    optionFourSelected = false;

                    optionOneLayout.setBackground(getResources().getDrawable(R.drawable.ic_optionbg));
                    optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.ic_optionbg));
                    optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.ic_optionbg));
                    optionFourLayout.setBackground(getResources().getDrawable(R.drawable.ic_optionbg));

                    // Incremented before showQuestion, which reads the new index.
                    questionIndex++;
                    setOptionsEnabled(true);
                    showQuestion();
                    break;

                case R.id.cl_back:
                    // The back layout stops the timer and zeroes score without saving anything,
                    // then leaves through onBackPressed.
                    if (timerHandler != null) {
                        timerHandler.removeCallbacks(timerRunnable);
                    }
                    score = 0;
                    onBackPressed();
                    break;
            }
        }

}
