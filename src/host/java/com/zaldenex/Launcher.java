package com.zaldenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part for a person, on Robolectric: launches the manifest's launcher activity as a
 * phone would, follows each activity it starts and keeps the back stack. After each step it
 * prints the current activity, its visible texts and a new toast, and saves the screen under
 * target/. Standard input holds one command a line: a view id name to tap, or "back". Not a
 * test: ./play runs it through JUnitCore so that it can read standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** How long settle() goes on with nothing happening but a task that reposts itself. */
    static final long QUIET_NANOS = 300_000_000L;

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowLooper main = shadowOf(Looper.getMainLooper());
    final PausedExecutorService background = new PausedExecutorService();
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final long realStart = System.nanoTime();
    final long clockStart = SystemClock.uptimeMillis();
    int screens;
    int toasts;

    @Test
    public void run() throws Exception {
        // Background AsyncTask work then runs only when settle() calls runAll(), on this thread,
        // so it keeps pace with the stepped main looper.
        ShadowPausedAsyncTask.overrideExecutor(background);
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The first pass uses "start", with no input read, to settle and show the launched
        // activity. The loop ends when standard input ends.
        for (String command = "start"; command != null; command = in.readLine()) {
            command = command.trim();
            // Input and key events are stamped with the clock, so bring it up to real time first.
            passRealTime();
            if (!stack.isEmpty()) {
                Activity top = stack.peek().get();
                if (command.equals("back")) {
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (!command.equals("start") && !tap(top, command)) {
                    System.out.println("no view " + command + " here");
                    // An unknown or hidden view costs nothing: no settling and no screen.
                    continue;
                }
            }
            if (!settle()) {
                return;
            }
            show();
        }
    }

    /** Moves the clock on by the real time that has passed since the start. */
    long passRealTime() {
        // For example, clockStart 1000 ms and 2.5 s of real time passed gives 3500.
        long now = clockStart + (System.nanoTime() - realStart) / 1_000_000L;
        // The clock only moves forward; a drawn frame may already have taken it past real time.
        if (now > SystemClock.uptimeMillis()) {
            SystemClock.setCurrentTimeMillis(now);
        }
        return now;
    }

    /** A finger's press and release at the middle of the view, through the activity's window. */
    boolean tap(Activity activity, String idName) {
        // getIdentifier gives 0 for an unknown name, and id 0 is never looked up.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at (0, 100) in its window, 200 wide and 50 high, is tapped at (100,
        // 125).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same time, so the press counts as a tap and not a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /**
     * Runs the work that is due, with real time passing on the clock, and follows started and
     * finished activities. A task that reposts itself at once (the quiz timer) would never let the
     * looper idle, so this also stops after a short while of real time with nothing else happening.
     * False once the app is gone.
     */
    boolean settle() throws Exception {
        // The quiet deadline moves on whenever background work runs or an activity opens.
        long end = System.nanoTime() + QUIET_NANOS;
        while (true) {
            long now = passRealTime();
            if (background.runAll() > 0) {
                end = System.nanoTime() + QUIET_NANOS;
            }
            if (SystemClock.uptimeMillis() > now) {
                // A drawn frame moves the clock on by a frame's time: let real time catch up.
                Thread.sleep(1);
            } else if (!main.isIdle()) {
                main.runOneTask();
            }
            Intent intent;
            // Drain every started intent in one pass, so activities started together are stacked
            // in order.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent with no component, such as a link to view, has nothing here to open
                // it, so the session ends.
                if (intent.getComponent() == null) {
                    System.out.println("opens " + intent.getAction() + " " + intent.getDataString() + ": no app here handles it");
                    return false;
                }
                open(intent);
                end = System.nanoTime() + QUIET_NANOS;
            }
            // Work on a copy, because close() removes from the deque while it is being walked.
            for (ActivityController<? extends Activity> controller : stack.toArray(new ActivityController<?>[0])) {
                if (controller.get().isFinishing()) {
                    close(controller);
                }
            }
            if (stack.isEmpty()) {
                System.out.println("the app has closed");
                return false;
            }
            // A Duration of 0 means nothing is scheduled, hence the next > 0 test below.
            long next = main.getNextScheduledTaskTime().toMillis();
            // Work due within 100 ms of clock time counts as still going on.
            boolean soon = background.hasQueuedTasks() || !main.isIdle() || (next > 0 && next < SystemClock.uptimeMillis() + 100);
            if (!soon || System.nanoTime() > end) {
                return true;
            }
        }
    }

    void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            // The old top is stopped before the new one is created, as on a phone.
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).resume().postResume();
        // As ActivityController.visible(), which would also idle the main looper without bound.
        Activity activity = controller.get();
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // makeVisible() adds mDecor to the window manager, so it has to be set first.
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        stack.push(controller);
    }

    /** A finished activity is destroyed; when it was on top, the one below comes back. */
    void close(ActivityController<? extends Activity> controller) {
        boolean top = controller == stack.peek();
        if (top) {
            // Only the top is still resumed; the ones below were stopped in open().
            controller.pause().stop();
        }
        controller.destroy();
        stack.remove(controller);
        if (top && !stack.isEmpty()) {
            stack.peek().restart().resume();
        }
    }

    void show() throws Exception {
        Activity activity = stack.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Compare with the count seen so far, so each toast prints once.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A decor not yet laid out has width 0, and a bitmap of size 0 cannot be made.
        if (root.getWidth() > 0) {
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // Screens are numbered 01, 02 and so on for each run. target/ must exist, or
            // FileOutputStream throws.
            String file = String.format("target/screen-%02d.png", ++screens);
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file);
        }
    }

    void print(View view) {
        // A hidden view hides its whole subtree, so its texts are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // A text view with no id is printed as "-".
            String name = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
