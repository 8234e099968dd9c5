/*
 * Robolectric tests of MainTabActivity at launch: the five tab labels, the unfinished order dot
 * for a signed-in cargo owner, and the move to LoginActivity when no one is signed in. Each test
 * starts from TestServer.fresh() and builds the activity with setup().
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.morphodata.norsator.R;
import com.norsator.phone.App;
import com.norsator.phone.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() {
        TestServer.fresh();
    }

    @Test
    public void launcherShowsItsFiveTabs() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof App);
        // Robolectric's TabHost keeps the added tabs in its shadow.
        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
        // Each tab's tag equals its label, and the label is read from the R.id.textview of that
        // tab's indicator view.
        for (String name : new String[]{"找", "知道", "发布", "服务", "我"}) {
            TextView text = (TextView) shadowOf(tabs.getSpecByTag(name)).getIndicatorAsView().findViewById(R.id.textview);
            assertEquals(name, text.getText().toString());
        }
    }

    @Test
    public void unfinishedOrdersShowTheRedDot() {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View dot = activity.findViewById(R.id.rel_orders);
        // The order count comes from the server, so the dot's visibility is polled.
        TestServer.waitFor("the order count", () -> dot.getVisibility() == View.VISIBLE);
        // The count is also saved as a string in the "user" preferences; a missing value would
        // read as "" and fail.
        assertEquals("1", activity.getSharedPreferences("user", 0).getString("count", ""));
    }

    @Test
    public void noTokenOpensLogIn() {
        // No signIn call here, so the activity starts with no token.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array because the lambda can only capture an effectively final variable
        // but must record the intent it finds.
        Intent[] login = new Intent[1];
        TestServer.waitFor("log-in", () -> {
            Intent next;
            // Each poll drains every started intent, since other activities may be started before
            // or after log-in; drained intents are gone for good, so the match is kept in
            // login[0].
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    login[0] = next;
                }
            }
            return login[0] != null;
        });
        // The log-in screen is opened with "relogin" set to true.
        assertTrue(login[0].getBooleanExtra("relogin", false));
    }
}
