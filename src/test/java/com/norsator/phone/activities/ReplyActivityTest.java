/*
 * Exercises the question screen under Robolectric against TestServer: opening a question from the
 * main tab's list, adding answers, and voting on them. Each test starts signed in as the cargo
 * owner with certification Y. The row helper idles the main looper and reads laid-out children, so
 * its results depend on the fixed 360 by 800 dp screen. open starts ReplyActivity for a question
 * id and waits for two answers.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A question and its answers: replying and voting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ReplyActivityTest {

    @Before
    public void setUp() {
        TestServer.fresh();
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
    }

    @Test
    public void replyFromTheListAddsTheAnswer() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView know = ((PullToRefreshListView) main.findViewById(R.id.lv_know)).getRefreshableView();
        // Once loaded, the knowledge list counts 11 positions. The child at 1 opens the question
        // with id 12, as the started Intent shows.
        TestServer.waitFor("the questions", () -> know.getCount() == 11);
        know.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(12, intent.getIntExtra("id", 0));
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ListView header = (ListView) reply.findViewById(R.id.reply_header);
        ListView answers = (ListView) reply.findViewById(R.id.lv_reply);
        // The question is the single row of a separate header list, with its llyt_replay area
        // hidden there. The question starts with no answers.
        TestServer.waitFor("the question", () -> header.getCount() == 1);
        assertEquals("夜间长途驾驶有什么提神的办法？", text(header.getChildAt(0), R.id.tv_content));
        assertEquals(View.GONE, header.getChildAt(0).findViewById(R.id.llyt_replay).getVisibility());
        assertEquals(0, answers.getCount());

        EditText input = (EditText) reply.findViewById(R.id.et_reply);
        for (String text : new String[]{"服务区停车睡二十分钟最管用。", "开窗通风，别连续开四小时以上。"}) {
            // before is taken on each pass, so the wait and the row index refer to this answer:
            // the first reply must land at position 0 and the second at 1, each at the end.
            int before = answers.getCount();
            input.setText(text);
            reply.findViewById(R.id.btn_reply).performClick();
            TestServer.waitFor("the answer", () -> answers.getCount() == before + 1);
            // Sending a reply clears the input field.
            assertEquals("", input.getText().toString());
            assertEquals(text, text(row(answers, before), R.id.tv_answerContent));
            assertEquals("张明", text(row(answers, before), R.id.tv_answerName));
        }
    }

    @Test
    public void voteOnceAndTheCountComesFromTheServer() {
        ReplyActivity reply = open(1);
        ListView answers = (ListView) reply.findViewById(R.id.lv_reply);
        View first = row(answers, 0);
        View second = row(answers, 1);
        assertEquals("1", text(first, R.id.tv_favor));
        assertEquals("0", text(second, R.id.tv_dislike));

        // Each wait expects the count to rise by one: favour from 1 to 2, dislike from 0 to 1.
        first.findViewById(R.id.llyt_favor).performClick();
        TestServer.waitFor("the support count", () -> text(first, R.id.tv_favor).equals("2"));
        second.findViewById(R.id.llyt_dislike).performClick();
        TestServer.waitFor("the oppose count", () -> text(second, R.id.tv_dislike).equals("1"));
        // After these two votes, neither row's favour or dislike area can be clicked.
        for (View row : new View[]{first, second}) {
            assertFalse(row.findViewById(R.id.llyt_favor).isClickable());
            assertFalse(row.findViewById(R.id.llyt_dislike).isClickable());
        }

        // 再打开：服务器记得投过，不能再投
        ReplyActivity again = open(1);
        ListView list = (ListView) again.findViewById(R.id.lv_reply);
        // A freshly opened screen must show the new counts and the selected icons, and still
        // refuse another vote.
        assertEquals("2", text(row(list, 0), R.id.tv_favor));
        assertEquals("1", text(row(list, 1), R.id.tv_dislike));
        assertEquals(R.mipmap.goodcomment_selected, shadowOf(((android.widget.ImageView) row(list, 0)
                .findViewById(R.id.im_favor)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.badcomment_selected, shadowOf(((android.widget.ImageView) row(list, 1)
                .findViewById(R.id.im_dislike)).getDrawable()).getCreatedFromResId());
        assertFalse(row(list, 1).findViewById(R.id.llyt_favor).isClickable());
    }

    private static ReplyActivity open(int id) {
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        ListView answers = (ListView) reply.findViewById(R.id.lv_reply);
        // The wait expects two answers, the number question 1 has in these tests.
        TestServer.waitFor("the answers", () -> answers.getCount() == 2);

        return reply;
    }

    private static View row(ListView lv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so the position minus
        // getFirstVisiblePosition gives the child; a row outside the screen gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
