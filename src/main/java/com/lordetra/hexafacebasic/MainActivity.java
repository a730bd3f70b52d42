/*
 * Shows a watch-face companion screen on the phone. It cycles a fixed set of screenshot drawables
 * with a shrink-and-fade animation. It looks up connected Wear OS nodes on a background thread and
 * sends a store deep link to each connected watch. Lookup results set the main button's text, icon
 * and background and the watch picture; with no node the lookup re-polls itself through
 * NODES_TIMER. onCreate must run initVariables before initListeners and init, which use the view
 * fields; the result of the earlier getNodes call is applied through runOnUiThread, which from a
 * worker thread posts to the main queue, so it runs after onCreate has finished.
 */
package com.lordetra.hexafacebasic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {

    private MaterialButton BTN_WATCH;
    private ImageView IV_SCREENSHOT, IV_SCREENSHOT_TOPBAR;
    private ConstraintLayout SCREENSHOT_TOPBAR_CONTAINER, WATCH_CONTAINER;
    private SwipeRefreshLayout SWIPE_REFRESH;
    private CoordinatorLayout COORDINATOR_LAYOUT;
    private LinearLayout BTNS_CONTAINER;
    private AppBarLayout TOPBAR;

    /**
     * validateSellersInputs checks these at startup: EMAIL and the seller URL must not be blank,
     * and the seller URL must start with "https" in any letter case.
     */
    private final String GOOGLE_PLAY_SELLER_URL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID", EMAIL = "support@watchfaces.example", WEB_URL = "https://watchfaces.example";
    /**
     * Shown in this order, wrapping around. At least one entry is required or showScreenshots
     * throws; with exactly one entry no animation cycle starts at launch.
     */
    private final int[] SCREENSHOTS =
            {
                    R.drawable.s000, R.drawable.s001, R.drawable.s002, R.drawable.s003
            };
    /**
     * THEME is passed to setDefaultNightMode in onCreate, and TOPBAR_EXPANDED to setExpanded once
     * the app bar height has been computed.
     */
    private final int FIXED_WATCH = -1, THEME = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    private final boolean TOPBAR_EXPANDED = true;

    /**
     * COUNTDOWN_TIMER holds the 5 s pause before the next screenshot and NODES_TIMER the 5 s wait
     * before the next node lookup; keeping both lets onPause cancel them.
     */
    private CountDownTimer COUNTDOWN_TIMER, NODES_TIMER;
    /**
     * Replaced by the list from each successful lookup and read on the UI thread; its first node's
     * display name picks the watch picture and fills the popup text.
     */
    private List<Node> NODES = new ArrayList<>();
    /**
     * Starts at -1 so the first nextScreenshot call moves it to 0, the first screenshot.
     */
    private int CUR_SCREENSHOT_INDEX = -1;
    /**
     * Collects measured view heights; setHeightForTopbar uses only the first two entries.
     */
    private final List<Integer> HEIGHTS_HELPER = new ArrayList<>();

    /**
     * URL_STORE_PAGE plus the package name gives the web store listing; DEEPLINK_STORE plus the
     * package name gives the market link sent to the watches.
     */
    private final String URL_STORE_PAGE = "https://play.google.com/store/apps/details?id=", DEEPLINK_STORE = "market://details?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app follows the system dark-mode setting.
        AppCompatDelegate.setDefaultNightMode(THEME);
        setContentView(R.layout.activity_main);
        getNodes();
        initVariables();
        initListeners();
        init();
    }

    @Override
    protected void onPause() {
        try {
            // Stops the screenshot cycle and the node polling. Any exception is swallowed so
            // super.onPause always runs.
            if (COUNTDOWN_TIMER != null)
                COUNTDOWN_TIMER.cancel();
            if (NODES_TIMER != null)
                NODES_TIMER.cancel();
            // Cancelling the running animation stops its end action from starting a fresh
            // COUNTDOWN_TIMER after the timer above was cancelled.
            IV_SCREENSHOT.animate().cancel();
            IV_SCREENSHOT.clearAnimation();
        } catch (Exception e) {
            // Do Nothing
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // onPause cancelled both timers, so the lookup and the screenshot cycle are restarted
        // here; nextScreenshot moves on to the following screenshot rather than repeating the
        // current one.
        getNodes();
        nextScreenshot();
        super.onRestart();
    }

    private void initVariables() {

        BTN_WATCH = findViewById(R.id.btn_watch);
        IV_SCREENSHOT = findViewById(R.id.screenshot);
        IV_SCREENSHOT_TOPBAR = findViewById(R.id.screenshot_topbar);
        SCREENSHOT_TOPBAR_CONTAINER = findViewById(R.id.screenshot_topbar_container);
        SWIPE_REFRESH = findViewById(R.id.swipe_refresh);
        COORDINATOR_LAYOUT = findViewById(R.id.coordinator);
        BTNS_CONTAINER = findViewById(R.id.btns_container);
        TOPBAR = findViewById(R.id.topbar);
        WATCH_CONTAINER = findViewById(R.id.watchface_container);

    }

    /**
     * Tasks.await blocks until the lookup completes, so the work runs on a new thread and only the
     * UI updates are posted back.
     */
    private void getNodes() {

        new Thread(() -> {

            try {

                Task<List<Node>> nodeTask = Wearable.getNodeClient(getApplicationContext()).getConnectedNodes();

                // Throws if the lookup task fails or the thread is interrupted; the catch below
                // then shows an error toast from the main looper, since a Toast cannot be shown
                // from this thread.
                List<Node> nodes = Tasks.await(nodeTask);

                runOnUiThread(() -> {
                    NODES.clear();
                    NODES = nodes;
                    if (NODES.size() == 0) {
                        BTN_WATCH.setText(getString(R.string.watch_not_connected));
                        BTN_WATCH.setIconResource(R.drawable.icon_watch_off);
                        BTN_WATCH.setBackgroundDrawable(Objects.requireNonNull(getDrawable(R.drawable.design_btn_off)));
                        // With no watch connected, the lookup is polled again every 5 s until a
                        // node appears. Its own field lets onPause cancel it beside the screenshot
                        // cycle, and a new lookup cancel the one before.
                        if (NODES_TIMER != null)
                            NODES_TIMER.cancel();
                        NODES_TIMER = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                getNodes();
                            }
                        }.start();
                    } else {
                        BTN_WATCH.setText(getString(R.string.install_on_watch));
                        BTN_WATCH.setIconResource(R.drawable.icon_watch);
                        BTN_WATCH.setBackgroundDrawable(Objects.requireNonNull(getDrawable(R.drawable.design_btn)));
                        // Only reached with at least one node, which showWatch needs because it
                        // reads NODES.get(0).
                        showWatch();
                    }
                });
            } catch (Exception e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> Toast.makeText(MainActivity.this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show());
            }
        }).start();

    }

    private void initListeners() {

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back always closes the activity, with no other navigation handled.
                finish();
            }
        });

        // With no known node the tap only starts a new lookup. Otherwise the market deep link is
        // sent to every connected node, a popup names the first node, and the node list is
        // refreshed.
        BTN_WATCH.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
            if (NODES.size() == 0) {
                Toast.makeText(this, getString(R.string.toast_refreshing), Toast.LENGTH_SHORT).show();
                getNodes();
                return;
            }
            for (Node node : NODES) {
                Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(DEEPLINK_STORE + getPackageName()));
                RemoteActivityHelper remoteActivityHelper = new RemoteActivityHelper(this, Executors.newSingleThreadExecutor());
                remoteActivityHelper.startRemoteActivity(intent, node.getId());
            }
            Popup popup = new Popup();
            popup.checkWatch(this, NODES.get(0).getDisplayName());
            getNodes();
        });

        // Forwards to BTN_WATCH, so this button gets the same haptic feedback and node handling.
        findViewById(R.id.btn_watch2).setOnClickListener(v -> BTN_WATCH.callOnClick());

        findViewById(R.id.btn_browser).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            // Selector restricts resolution to apps handling plain web links
            Intent selectorIntent = new Intent();
            selectorIntent.setAction(Intent.ACTION_VIEW);
            selectorIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            selectorIntent.setData(Uri.fromParts("http", "", null));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The data is still the store web page; only the selector changes which apps may
            // handle it.
            intent.setData(Uri.parse(URL_STORE_PAGE + getPackageName()));
            intent.setSelector(selectorIntent);

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        // No selector here, so the system may hand the store URL to any app that claims it, not
        // just a browser.
        findViewById(R.id.btn_on_store).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(URL_STORE_PAGE + getPackageName()));

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        findViewById(R.id.btn_pro).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Opens the listing of a fixed separate package, not this app's own package.
            intent.setData(Uri.parse(URL_STORE_PAGE + "com.example.hexaface"));

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        // Forwards to btn_browser and shares its browser-only handling.
        findViewById(R.id.btn_browser2).setOnClickListener(v -> findViewById(R.id.btn_browser).callOnClick());

        findViewById(R.id.btn_more).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(GOOGLE_PLAY_SELLER_URL));

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        findViewById(R.id.btn_contact).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The mailto URI sets the recipient, and the extras repeat it and set the subject to
            // the app name for mail apps that read them.
            intent.setData(Uri.parse("mailto:" + EMAIL));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        findViewById(R.id.btn_review).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(URL_STORE_PAGE + getPackageName()));

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        findViewById(R.id.btn_more_watchfaces).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_URL)));
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }

        });

        findViewById(R.id.copy_link).setOnClickListener(v -> {

            v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip has an empty label, and its text is the web store URL of this app's own
            // package.
            ClipData clipData = ClipData.newPlainText("", URL_STORE_PAGE + getPackageName());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(this, getString(R.string.toast_copied), Toast.LENGTH_LONG).show();

        });

        TOPBAR.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            // Pull-to-refresh works only while the app bar is fully expanded (offset 0), so at any
            // other offset a downward drag moves the app bar instead of refreshing.
            SWIPE_REFRESH.setEnabled(verticalOffset == 0);

            // Fades the watch out and the topbar screenshot in while the app bar collapses
            float alphaOffset = ((float) Math.abs(verticalOffset) / ((appBarLayout.getHeight() - findViewById(R.id.toolbar).getHeight()) / 2));

            // The divisor uses integer division: app bar 600 and toolbar 200 give (600 - 200) / 2
            // = 200. An offset of -100 gives 0.5, so the watch is half transparent; at -150 it
            // gives 0.75.
            WATCH_CONTAINER.setAlpha(1 - alphaOffset);

            // The topbar screenshot stays hidden below 0.75 and then appears at that alpha at
            // once, rather than fading in from zero.
            if (alphaOffset >= 0.75)
                SCREENSHOT_TOPBAR_CONTAINER.setAlpha(alphaOffset);
            else
                SCREENSHOT_TOPBAR_CONTAINER.setAlpha(0f);

        });

        SWIPE_REFRESH.setOnRefreshListener(() -> {
            SWIPE_REFRESH.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            Toast.makeText(this, getString(R.string.toast_refreshing), Toast.LENGTH_SHORT).show();
            getNodes();
            // The spinner is cleared after a fixed 4 s, whether or not the lookup has finished or
            // found a watch.
            new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    SWIPE_REFRESH.setRefreshing(false);
                }
            }.start();
        });

    }

    private void init() {
        // Runs first so that a blank email or bad seller URL throws during onCreate, before
        // screenshots or layout work begin.
        validateSellersInputs();
        showScreenshots();
        initTopbar();
    }

    /**
     * Checks run in order and the first failure throws IllegalArgumentException out of onCreate,
     * so a misconfigured build fails at launch.
     */
    private void validateSellersInputs() {
        if (EMAIL.trim().length() == 0) {
            throw new IllegalArgumentException("ADD YOUR EMAIL!!!");
        } else if (GOOGLE_PLAY_SELLER_URL.trim().length() == 0) {
            throw new IllegalArgumentException("ADD YOUR SELLERS PAGE URL!!!");
        } else if (!GOOGLE_PLAY_SELLER_URL.toLowerCase().startsWith("https")) {
            throw new IllegalArgumentException("GOOGLE PLAY SELLERS URL MUST START WITH " + "\"" + "https:" + "\"" + "!!!");
        }
    }

    private void initTopbar() {
        calculateHeightForTopbar(COORDINATOR_LAYOUT);
        calculateHeightForTopbar(BTNS_CONTAINER);
    }

    /**
     * The listener removes itself on its first call, so each view reports its height once, after
     * layout has given it a real size.
     */
    private void calculateHeightForTopbar(View v) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setHeightForTopbar(v.getHeight());
            }
        });
    }

    /**
     * The two callbacks may arrive in either order, hence the absolute difference. For example, a
     * coordinator of 2000 px and a button container of 1400 px give an app bar height of 600 px.
     */
    private void setHeightForTopbar(int viewHeight) {

        HEIGHTS_HELPER.add(viewHeight);

        if (HEIGHTS_HELPER.size() >= 2) {
            TOPBAR.getLayoutParams().height = Math.abs(HEIGHTS_HELPER.get(0) - HEIGHTS_HELPER.get(1));
            TOPBAR.requestLayout();
            TOPBAR.setExpanded(TOPBAR_EXPANDED, false);
        }

    }

    /**
     * Zero screenshots throws; one is set directly on both image views with no timer; two or more
     * start the animated cycle.
     */
    private void showScreenshots() {

        int screenshotsCount = SCREENSHOTS.length;
        if (screenshotsCount == 0)
            throw new IllegalArgumentException("ADD AT LEAST ONE SCREENSHOT!!!");
        if (screenshotsCount == 1) {
            IV_SCREENSHOT.setImageResource(SCREENSHOTS[0]);
            IV_SCREENSHOT_TOPBAR.setImageResource(SCREENSHOTS[0]);
        } else
            nextScreenshot();
    }

    /**
     * Wraps the index: with four screenshots, index 3 becomes 4 and is reset to 0.
     */
    private void nextScreenshot() {

        CUR_SCREENSHOT_INDEX++;

        if (CUR_SCREENSHOT_INDEX >= SCREENSHOTS.length)
            CUR_SCREENSHOT_INDEX = 0;

        // Both views read the same index, but only the main image starts the next timer, so each
        // step schedules exactly one follow-up.
        addScreenshotAnimation(IV_SCREENSHOT, true);
        addScreenshotAnimation(IV_SCREENSHOT_TOPBAR, false);

    }

    /**
     * Shrinks and fades the view for 400 ms, swaps the image when that ends, then grows it back
     * for 400 ms. One step takes about 800 ms plus the 5 s pause before the next step.
     */
    private void addScreenshotAnimation(ImageView iv, Boolean updateTimer) {

        iv
                .animate()
                .scaleX(0.97f)
                .scaleY(0.97f)
                .alpha(0.2f)
                .setDuration(400)
                .withEndAction(() -> {
                    // The index is read when the first phase ends, so the image shown is whatever
                    // nextScreenshot set last.
                    iv.setImageResource(SCREENSHOTS[CUR_SCREENSHOT_INDEX]);
                    iv
                            .animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setDuration(400)
                            .withEndAction(() -> {
                                // Each step overwrites COUNTDOWN_TIMER, so onPause cancels the
                                // most recent pause.
                                if (updateTimer)
                                    COUNTDOWN_TIMER = new CountDownTimer(5000, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        public void onFinish() {
                                            nextScreenshot();
                                        }
                                    }.start();
                            })
                            .start();
                })
                .start();

    }

    /**
     * Picks the picture from substrings of the first node's lower-cased display name. With
     * "galaxy", "classic" is checked before "pro": "Galaxy Watch5 Pro" gives watch_galaxy_pro.
     * "pixel" also reveals pixel_light, and any other name gets the plain galaxy picture.
     */
    private void showWatch() {

        ImageView watch = findViewById(R.id.watch);
        String watchName = NODES.get(0).getDisplayName().toLowerCase();

        if (watchName.contains("galaxy")) {
            if (watchName.contains("classic"))
                watch.setImageResource(R.drawable.watch_galaxy_classic);
            else if (watchName.contains("pro"))
                watch.setImageResource(R.drawable.watch_galaxy_pro);
            else
                watch.setImageResource(R.drawable.watch_galaxy);
        } else if (watchName.contains("pixel")) {
            watch.setImageResource(R.drawable.watch_pixel);
            findViewById(R.id.pixel_light).setVisibility(View.VISIBLE);
        } else
            watch.setImageResource(R.drawable.watch_galaxy);

    }


    /**
     * A full-screen translucent dialog telling the user to check the named watch, closed by a tap
     * on its background or after 5.5 s.
     */
    private class Popup {

        private void checkWatch(Activity activity, String watch_name) {

            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            // Applies the DialogAnimation style to the window's enter and exit animations.
            Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.dialog, null);
            dialog.setContentView(contentView);
            View background = contentView.findViewById(R.id.dialog_background);
            ImageView gif = contentView.findViewById(R.id.dialog_animation);

            View.OnClickListener dialogClick = v -> {
                if (dialog.isShowing()) dialog.dismiss();
            };

            background.setOnClickListener(dialogClick);

            // Decodes the animation, tints it with the theme's btn_secondary_text_color and starts
            // it. Any failure, including a drawable that is not animated and fails the cast,
            // leaves the image empty while the dialog still shows.
            try {
                ImageDecoder.Source source = ImageDecoder.createSource(getResources(), R.drawable.anim_watch);
                Drawable drawable = ImageDecoder.decodeDrawable(source);
                gif.setImageDrawable(drawable);
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.btn_secondary_text_color, typedValue, true);
                gif.setColorFilter(typedValue.data);
                ((AnimatedImageDrawable) drawable).start();
            } catch (Exception e) {
                // DO NOTHING
            }

            TextView txt = contentView.findViewById(R.id.dialog_label);
            // The label is the check-your-watch string, a space, then the display name passed in.
            txt.setText(activity.getString(R.string.check_you_watch) + " " + watch_name);

            dialog.show();

            // Closes the dialog 5.5 s after it appears; the isShowing check skips the dismiss if a
            // tap already closed it.
            new CountDownTimer(5500, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            }.start();

        }

    }


}
