package com.norsator.phone.activities;

import android.widget.TabHost;
import android.widget.TextView;

import com.morphodata.norsator.R;
import com.norsator.phone.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void launcherShowsItsFiveTabs() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof App);
        // Robolectric's TabHost keeps the added tabs in its shadow.
        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
        for (String name : new String[]{"找", "知道", "发布", "服务", "我"}) {
            TextView text = (TextView) shadowOf(tabs.getSpecByTag(name)).getIndicatorAsView().findViewById(R.id.textview);
            assertEquals(name, text.getText().toString());
        }
    }
}
