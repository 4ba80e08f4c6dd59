package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update API for the newest version code of this app. A newer one than the installed
 * versionCode opens the site so the user can update; anything else opens the next activity. The
 * splash is finished either way.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Integer> {

    public String apiUrl;
    public String siteUrl;
    public Context context;
    public Class<? extends Activity> nextActivity;
    public WeakReference<Activity> splash;

    public UpdateCheckTask(String apiUrl, String siteUrl, Context context, Activity nextActivity,
                           WeakReference<Activity> splash) {
        this.apiUrl = apiUrl;
        this.siteUrl = siteUrl;
        // The application context, so the task holds no strong reference to the splash.
        this.context = context.getApplicationContext();
        // Only the class is kept, so the instance passed in is not held.
        this.nextActivity = nextActivity.getClass();
        this.splash = splash;
    }

    /**
     * Returns the newest version code the API answers, or null on an HTTP error, no network or an
     * answer that is not a number.
     */
    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // The package name is appended as is, so apiUrl must end with its query key.
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + context.getPackageName()).openConnection();
            // Up to 10 s to connect and 10 s per read, then null, which leads to the next
            // activity.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line is read. An empty body makes readLine() null, and the
                // exception this throws below gives null.
                return Integer.parseInt(reader.readLine().trim());
            } finally {
                // Runs on every path, the 200 path included.
                connection.disconnect();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer newestVersion) {
        Activity activity = splash.get();
        // The splash is gone or already leaving: start nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent;
        // No answer (null) counts as not newer.
        if (newestVersion != null && newestVersion > installedVersion()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
        } else {
            intent = new Intent(activity, nextActivity);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    public int installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // Gives 0, so then any positive version from the API counts as newer.
            return 0;
        }
    }
}
