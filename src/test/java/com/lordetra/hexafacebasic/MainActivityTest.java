package com.lordetra.hexafacebasic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h1400dp")
public class MainActivityTest {

    @Test
    public void launchesWithFirstScreenshotAndTopbarSizedToTheGap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.s000, shadowOf(((ImageView) activity.findViewById(R.id.screenshot)).getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper();
        int gap = activity.findViewById(R.id.coordinator).getHeight() - activity.findViewById(R.id.btns_container).getHeight();
        assertEquals(gap, activity.findViewById(R.id.topbar).getHeight());
    }
}
