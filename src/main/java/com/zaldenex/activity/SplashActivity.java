/*
 * Shows the splash layout and starts an UpdateCheckTask on creation. The task gets two address
 * strings, this activity as context, a new MainActivity instance and a weak reference to this
 * activity; any exception while building or starting it is printed and the splash stays as it is.
 */
package com.zaldenex.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.task.UpdateCheckTask;

import com.zaldenex.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);

            try {
                UpdateCheckTask updateCheckTask = new UpdateCheckTask(
                        "https://api.example/Dev/quiz?unme=",
                        "https://site.example",
                        SplashActivity.this,
                        new MainActivity(),
                        new WeakReference<>(SplashActivity.this));
                updateCheckTask.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
}
