/*
 * Shows the outcome of the last game from ScorePrefs: the value saved under score as both the
 * right and correct counts, the record, and a wrong count derived from a fixed total of 30. The
 * home button goes back through onBackPressed.
 */
package com.zaldenex.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.db.ScorePrefs;

import com.zaldenex.R;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

        public Context context;
        public TextView rightText, bestScoreText, wrongText, correctText;
        public int wrongCount, bestScore, score;
        public ConstraintLayout homeButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_result);

            context = ResultActivity.this;

            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            }

            homeButton = findViewById(R.id.btn_home);
            bestScoreText = findViewById(R.id.tv_bestscore);
            correctText = findViewById(R.id.tv_correct);
            rightText = findViewById(R.id.tv_right);
            wrongText = findViewById(R.id.tv_wrong);

            homeButton.setOnClickListener(this);

            // Both values were written by GameActivity just before it started this screen.
            bestScore = ScorePrefs.getScore(context, "recordscore");
            score = ScorePrefs.getScore(context, "score");

            bestScoreText.setText(String.valueOf(bestScore));

            // Assumes 30 questions were answered; for example a score of 22 gives 8 wrong.
            wrongCount = 30 - score;
            rightText.setText(String.valueOf(score));

            wrongText.setText(String.valueOf(wrongCount));
            correctText.setText(String.valueOf(score));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_home:
                    // GameActivity finished itself before this screen opened, so going back
                    // returns to the screen that launched the game.
                    onBackPressed();
                    break;

            }
        }

}
