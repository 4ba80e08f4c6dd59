/*
 * Home screen that shows the saved record score and opens GameActivity from the play button. The
 * record is read in onCreate and again in onResume, so the value shown is current after returning
 * from a game.
 */
package com.zaldenex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.db.ScorePrefs;

import com.zaldenex.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView playButton;
    public TextView bestScoreText;
    public int bestScore;
    public Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = MainActivity.this;

        // The same status bar setup as the other screens: these flags let the Lollipop-only
        // setStatusBarColor call apply.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        playButton = findViewById(R.id.iv_playbtn);
        bestScoreText = findViewById(R.id.tv_bestscore);

        playButton.setOnClickListener(this);

        bestScore = ScorePrefs.getScore(context, "recordscore");

        // A missing or zero record shows the _00 string resource instead of the number.
        if (bestScore == 0) {
            bestScoreText.setText(R.string._00);
        } else {
            bestScoreText.setText(String.valueOf(bestScore));
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.iv_playbtn){
            // GameActivity is started without finishing this one, so this screen stays underneath
            // it.
            Intent intent = new Intent(context, GameActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again here because onCreate does not run when the user comes back from the game or
        // results.
        bestScore = ScorePrefs.getScore(context, "recordscore");

        if (bestScore == 0) {
            bestScoreText.setText(R.string._00);
        } else {
            bestScoreText.setText(String.valueOf(bestScore));
        }
    }
}
