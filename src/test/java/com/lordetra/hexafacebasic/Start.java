// Start example, not part of the test suite: Robolectric hosts the real MainActivity, performs the
// actions listed in the system property "actions" (a view id name to tap, refresh, collapse, back,
// pause-restart), lets time pass after each and prints what the user would see.
package com.lordetra.hexafacebasic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * NATIVE graphics draws real pixels, so screen.png shows the actual layout. The qualifiers match
 * MainActivityTest, so both see the same screen size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class Start {

    /**
     * Count of broadcasts already printed. getBroadcastIntents returns every broadcast since
     * launch, so show prints only the ones past this index.
     */
    private int broadcastsShown;

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Lets the first watch lookup finish before the starting state is printed.
        pass(1000);
        show(activity, "start");
        // An unset or blank property trims to "", which splits into one empty string, and the next
        // line skips it. Any unrecognised word is tapped as a view id name.
        for (String action : System.getProperty("actions", "").trim().split("\\s+")) {
            if (action.isEmpty()) continue;
            if (action.equals("refresh")) pull(activity);
            else if (action.equals("collapse")) ((AppBarLayout) activity.findViewById(R.id.topbar)).setExpanded(false);
            else if (action.equals("back")) activity.getOnBackPressedDispatcher().onBackPressed();
            else if (action.equals("pause-restart")) {
                // Stops fully and lets 12 s pass, so the printout shows whether timers ran while
                // stopped.
                controller.pause().stop();
                pass(12000);
                show(activity, "paused 12 s");
                controller.restart().start().resume();
            } else tap(activity, action);
            // Two seconds for lookups, toasts, dialogs and carousel steps to appear before
            // printing.
            pass(2000);
            show(activity, action);
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero size, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new java.io.File("target/screen.png").getAbsolutePath());
    }

    /** Lets time pass on the main looper, giving the lookup and send threads real time to post. */
    static void pass(long millis) throws InterruptedException {
        // Each turn sleeps 10 ms of real time so the lookup and send threads can run, then
        // advances the looper clock by up to 100 ms. pass(1000) thus takes about ten turns.
        for (long end = SystemClock.uptimeMillis() + millis; SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(10);
            // The min keeps the last turn from running the clock past end.
            ShadowLooper.idleMainLooper(Math.min(100, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the view with this id name, on the screen or in the dialog shown over it. */
    static void tap(Activity activity, String idName) {
        // getIdentifier returns 0 for an unknown name. The view must exist on screen or in the
        // latest dialog; otherwise view stays null and performClick throws.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = activity.findViewById(id);
        // The screen is searched first, so an id found in both places resolves to the screen's
        // view.
        if (view == null && dialog != null) view = dialog.findViewById(id);
        view.performClick();
    }

    /** Drags a finger down the screen from near its top, as a pull to refresh. */
    static void pull(Activity activity) throws Exception {
        View screen = activity.findViewById(R.id.swipe_refresh);
        long now = SystemClock.uptimeMillis();
        // Down at y 100, then twelve moves from 200 to 1300 in 100-pixel steps, then up at 1300,
        // all with the same timestamp.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 200; y <= 1300; y += 100)
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 1300, 0));
        // Robolectric runs view animations without calling View.onAnimationEnd, where the spinner
        // tells SwipeRefreshLayout to refresh, so the host calls it as Android's drawing does.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Runs only when the drag actually started a refresh. A collapsed app bar blocks the pull,
        // and the call is then skipped.
        if (((SwipeRefreshLayout) screen).isRefreshing())
            animationEnd.invoke(((ViewGroup) screen).getChildAt(1));
    }

    private void show(MainActivity activity, String step) {
        System.out.println("== after " + step + " (at " + SystemClock.uptimeMillis() / 1000.0 + " s)" + (activity.isFinishing() ? ", app closed" : ""));
        System.out.println("watch button: " + ((TextView) activity.findViewById(R.id.btn_watch)).getText());
        System.out.println("watch image: " + imageName(activity.findViewById(R.id.watch)));
        System.out.println("screenshot: " + imageName(activity.findViewById(R.id.screenshot)) + ", top bar: " + imageName(activity.findViewById(R.id.screenshot_topbar)));
        System.out.println("watch alpha: " + activity.findViewById(R.id.watchface_container).getAlpha() + ", top-bar screenshot alpha: " + activity.findViewById(R.id.screenshot_topbar_container).getAlpha() + ", spinner: " + ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Resetting makes the next show print only toasts raised after this one.
        ShadowToast.reset();
        Intent started;
        // Draining the started-activity queue prints each opened intent once.
        while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null)
            System.out.println("opened: " + started.getAction() + " " + started.getData() + " " + started.getCategories() + " " + started.getExtras() + (started.getSelector() == null ? "" : " selector " + started.getSelector().getData()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (; broadcastsShown < broadcasts.size(); broadcastsShown++) {
            // Each broadcast wraps the intent the watch should open under the INTENT extra.
            Intent sent = broadcasts.get(broadcastsShown), onWatch = sent.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT");
            System.out.println("to watch " + sent.getStringExtra("com.google.android.wearable.intent.extra.NODE_ID") + " through " + sent.getPackage() + ": " + onWatch.getAction() + " " + onWatch.getData() + " " + onWatch.getCategories());
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is reported only while it is showing.
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_label)).getText() : null));
    }

    private static String imageName(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        // A drawable not created from a resource reports -1, which prints as null.
        return id == -1 ? null : view.getResources().getResourceEntryName(id);
    }
}
