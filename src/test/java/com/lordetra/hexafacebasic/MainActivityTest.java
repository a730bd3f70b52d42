/*
 * Robolectric tests drive the real MainActivity on a tall 411 by 1400 dp screen and check its
 * watch button, watch image, store and contact links, clipboard, pull to refresh and screenshot
 * carousel. Every test calls launch, which sets the system property "watches" before the activity
 * is built. NodeClient reads that property as comma-separated watch names. launch then lets one
 * second pass through Start.pass so that background lookups can post their results. Tests change
 * the property mid-run to make watches connect or leave, and use Start.tap and Start.pull for
 * clicks and drags.
 */
package com.lordetra.hexafacebasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class MainActivityTest {

    /**
     * Prefix of every store page link the tests expect; the package id is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Kept in a field so a test can pause, stop and restart the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private MainActivity launch(String watches) throws Exception {
        // Set before the activity is built so the activity's first lookup already sees these
        // watches.
        System.setProperty("watches", watches);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One second lets the first lookup's result reach the screen before the caller asserts.
        Start.pass(1000);
        return activity;
    }

    /**
     * Clears the list after each test so leftover watches cannot reach a later launch in the same
     * JVM.
     */
    @After
    public void forgetWatches() {
        System.clearProperty("watches");
    }

    private static int resourceOf(Drawable drawable) {
        // Robolectric records the resource id a drawable was inflated from, so tests compare ids
        // instead of pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int image(int viewId) {
        return resourceOf(((ImageView) activity.findViewById(viewId)).getDrawable());
    }

    private String string(int resId) {
        return activity.getString(resId);
    }

    @Test
    public void launchesWithFirstScreenshotAndTopbarSizedToTheGap() throws Exception {
        launch("");
        assertEquals(R.drawable.s000, image(R.id.screenshot));
        // Runs posted layout work so that the heights read next are measured.
        ShadowLooper.idleMainLooper();
        // For example, a 1400-pixel coordinator above a 300-pixel button row leaves a gap of 1100,
        // which the top bar must fill.
        int gap = activity.findViewById(R.id.coordinator).getHeight() - activity.findViewById(R.id.btns_container).getHeight();
        assertEquals(gap, activity.findViewById(R.id.topbar).getHeight());
    }

    @Test
    public void withNoWatchTheButtonRefreshesAndALaterWatchIsFound() throws Exception {
        MaterialButton button = launch("").findViewById(R.id.btn_watch);
        assertEquals(string(R.string.watch_not_connected), button.getText().toString());
        assertEquals(R.drawable.icon_watch_off, resourceOf(button.getIcon()));
        assertEquals(R.drawable.design_btn_off, resourceOf(button.getBackground()));
        // With no watch connected, this button only shows the refreshing toast, so no install
        // broadcast may appear.
        Start.tap(activity, "btn_watch2");
        assertEquals(string(R.string.toast_refreshing), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        Start.pass(1000);
        // While paused, the watch that appears next must stay unfound even after six seconds.
        controller.pause();
        System.setProperty("watches", "Galaxy Watch6");
        Start.pass(6000);
        assertEquals(string(R.string.watch_not_connected), button.getText().toString());
        System.setProperty("watches", "");
        // After a full restart the list is empty for one second, and then a watch appears. Being
        // found within five seconds shows that lookups repeat once the activity resumes.
        controller.stop().restart().start().resume();
        Start.pass(1000);
        System.setProperty("watches", "Galaxy Watch6");
        Start.pass(5000);
        assertEquals(string(R.string.install_on_watch), button.getText().toString());
        assertEquals(R.drawable.icon_watch, resourceOf(button.getIcon()));
        assertEquals(R.drawable.design_btn, resourceOf(button.getBackground()));
    }

    @Test
    public void theFirstWatchNameChoosesTheWatchImage() throws Exception {
        // names[i] pairs with images[i]. Only the first comma-separated watch counts, and the
        // first entry gets the classic image even though "Pro" follows in its name. The last entry
        // matches no family and expects the plain default image.
        String[] names = {"Galaxy Watch4 Classic Pro, Pixel Watch", "Galaxy Watch5 Pro", "Galaxy Watch6", "Pixel Watch 2", "Fossil Gen 6"};
        int[] images = {R.drawable.watch_galaxy_classic, R.drawable.watch_galaxy_pro, R.drawable.watch_galaxy, R.drawable.watch_pixel, R.drawable.watch_galaxy};
        for (int i = 0; i < names.length; i++) {
            launch(names[i]);
            assertEquals(names[i], images[i], image(R.id.watch));
            // The light overlay is shown only when the first name starts with the checked prefix.
            assertEquals(names[i], names[i].startsWith("Pixel"), activity.findViewById(R.id.pixel_light).isShown());
        }
    }

    @Test
    public void installAsksEachWatchToOpenTheStorePageAndShowsTheDialog() throws Exception {
        // No space follows the comma, and NodeClient trims names and numbers the watches node0 and
        // node1.
        launch("Galaxy Watch4 Classic,Pixel Watch");
        Start.tap(activity, "btn_watch2");
        Start.pass(500);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Exactly one broadcast per watch, each carrying its own node id.
        assertEquals(2, sent.size());
        assertEquals(2, sent.stream().map(intent -> intent.getStringExtra("com.google.android.wearable.intent.extra.NODE_ID")).distinct().count());
        for (int i = 0; i < 2; i++) {
            // The broadcast wraps the intent that the watch itself should open.
            Intent onWatch = sent.get(i).getParcelableExtra("com.google.android.wearable.intent.extra.INTENT");
            assertEquals(Intent.ACTION_VIEW, onWatch.getAction());
            assertTrue(onWatch.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("market://details?id=com.lordetra.hexafacebasic", onWatch.getDataString());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog names only the first watch.
        assertEquals(string(R.string.check_you_watch) + " Galaxy Watch4 Classic", ((TextView) dialog.findViewById(R.id.dialog_label)).getText().toString());
        // Tapping the dialog's background dismisses it.
        Start.tap(activity, "dialog_background");
        assertFalse(dialog.isShowing());
        Start.tap(activity, "btn_watch");
        // This time the dialog is still up at 5 s and gone by 5.6 s, so it closes itself within
        // that window.
        Start.pass(5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Start.pass(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksOpenTheirPagesOrShowAnErrorWithNoApp() throws Exception {
        launch("");
        String[] buttons = {"btn_browser", "btn_browser2", "btn_on_store", "btn_more", "btn_review", "btn_pro", "btn_contact", "btn_more_watchfaces"};
        // pages[i] pairs with buttons[i]. The first six expect CATEGORY_BROWSABLE and the last two
        // do not. Only the first two carry a selector, whose data is the bare "http:" scheme.
        String[] pages = {STORE + "com.lordetra.hexafacebasic", STORE + "com.lordetra.hexafacebasic", STORE + "com.lordetra.hexafacebasic",
                "https://play.google.com/store/apps/dev?id=DEVELOPER_ID", STORE + "com.lordetra.hexafacebasic", STORE + "com.example.hexaface",
                "mailto:support@watchfaces.example", "https://watchfaces.example"};
        for (int i = 0; i < buttons.length; i++) {
            Start.tap(activity, buttons[i]);
            Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(buttons[i], pages[i], opened.getDataString());
            assertEquals(buttons[i], Intent.ACTION_VIEW, opened.getAction());
            assertEquals(buttons[i], i < 6, opened.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(buttons[i], i < 2 ? "http:" : null, opened.getSelector() == null ? null : opened.getSelector().getDataString());
            if (buttons[i].equals("btn_contact")) {
                assertArrayEquals(new String[]{"support@watchfaces.example"}, opened.getStringArrayExtra(Intent.EXTRA_EMAIL));
                assertEquals(string(R.string.app_name), opened.getStringExtra(Intent.EXTRA_SUBJECT));
            }
        }
        // From here Robolectric's startActivity throws when no activity can handle the intent.
        // Every button must then show the error toast instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String button : buttons) {
            // Resetting stops the previous button's toast from satisfying this button's assertion.
            ShadowToast.reset();
            Start.tap(activity, button);
            assertEquals(button, string(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void copyLinkPutsTheStorePageOnTheClipboard() throws Exception {
        launch("");
        Start.tap(activity, "copy_link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(MainActivity.CLIPBOARD_SERVICE);
        assertEquals(STORE + "com.lordetra.hexafacebasic", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.toast_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshLooksAgainOnlyWhileTheAppBarIsExpanded() throws Exception {
        launch("Galaxy Watch6");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        AppBarLayout topbar = activity.findViewById(R.id.topbar);
        // Collapses without animation, then idles so that offset listeners apply the new alphas.
        topbar.setExpanded(false, false);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.watchface_container).getAlpha() <= 0);
        assertTrue(activity.findViewById(R.id.screenshot_topbar_container).getAlpha() >= 0.75);
        Start.pull(activity);
        // A pull while collapsed starts no refresh, which shows as no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        topbar.setExpanded(true, false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.findViewById(R.id.watchface_container).getAlpha(), 0);
        assertEquals(0, activity.findViewById(R.id.screenshot_topbar_container).getAlpha(), 0);
        System.setProperty("watches", "Pixel Watch");
        Start.pull(activity);
        assertEquals(string(R.string.toast_refreshing), ShadowToast.getTextOfLatestToast());
        // The spinner is still up at 3 s with the new image already shown, and it is gone by 4.5
        // s.
        Start.pass(3000);
        assertTrue(swipe.isRefreshing());
        assertEquals(R.drawable.watch_pixel, image(R.id.watch));
        Start.pass(1500);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void carouselStepsEveryFiveSecondsStopsWhilePausedAndBackCloses() throws Exception {
        // The same timing is checked with no watch and with one connected.
        for (String watches : new String[]{"", "Pixel Watch"}) {
            launch(watches);
            Start.pass(2000);
            for (int step = 1; step <= 4; step++) {
                // Each 5855 ms pass moves the carousel by one image. Step 4 gives index 4 % 4 = 0,
                // so it wraps back to s000, and the top-bar copy must match.
                Start.pass(5855);
                assertEquals(watches, SCREENSHOTS[step % 4], image(R.id.screenshot));
                assertEquals(watches, SCREENSHOTS[step % 4], image(R.id.screenshot_topbar));
            }
            controller.pause().stop();
            // Twelve seconds while stopped must not advance past s000, where step 4 left it.
            Start.pass(12000);
            assertEquals(watches, R.drawable.s000, image(R.id.screenshot));
            controller.restart().start().resume();
            // After resuming, the next image comes within 3 s, and another follows one step later.
            Start.pass(3000);
            assertEquals(watches, R.drawable.s001, image(R.id.screenshot));
            Start.pass(5855);
            assertEquals(watches, R.drawable.s002, image(R.id.screenshot));
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Carousel order the steps index into.
     */
    private static final int[] SCREENSHOTS = {R.drawable.s000, R.drawable.s001, R.drawable.s002, R.drawable.s003};
}
