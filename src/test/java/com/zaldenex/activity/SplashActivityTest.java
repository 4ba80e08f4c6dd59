/*
 * Each test may start the stub as a child JVM and then build SplashActivity, whose update task
 * waits on a paused executor. The test then runs that task and the main looper and reads where the
 * splash went. noAnswerOpensHome starts no server, so the connection fails, the task returns null
 * and home opens.
 */
package com.zaldenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The update check, against the stub in stubs/ on port 443 of this machine (surefire's argLine). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    PausedExecutorService background = new PausedExecutorService();
    Process server;

    @Before
    public void pauseBackground() {
        // AsyncTask work is queued here instead of running at once, so launch() decides when the
        // network call happens, after serve() has returned.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // waitFor makes sure the process has exited before the next test starts its own stub
            // on the same port.
            server.waitFor();
        }
    }

    /**
     * Reading that first line blocks until the stub listens, so the splash's request is not
     * refused.
     */
    void serve(String newestVersion) throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djavax.net.ssl.keyStore=stubs/api.example.p12", "-Djavax.net.ssl.keyStorePassword=changeit",
                "stubs/UpdateServer.java", "443", "com.zaldenex=" + newestVersion).redirectErrorStream(true).start();
        // The stub prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // runAll runs doInBackground on this thread. idle then delivers onPostExecute, which
        // starts the next activity and finishes the splash.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newerVersionOpensTheSite() throws Exception {
        // For the site to open, "2" must be above the installed versionCode, while "1" in the next
        // test must not be.
        serve("2");
        Intent intent = launch();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://site.example", intent.getDataString());
    }

    @Test
    public void sameVersionOpensHome() throws Exception {
        serve("1");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void noAnswerOpensHome() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
