/*
 * Signs a phone number in through AccountCloud and then drives HelpAndFeedbackActivity. A FAQ
 * entry added to the CloudServer must appear in the list and open CommonProblemDetailActivity with
 * faqId 1. Feedback typed and submitted must reach the cloud's feedback list, after which
 * FeedBackRecordActivity must be started. The row helper lays out the FAQ list and matches rows by
 * their tv_problem_content text; await polls it until the entry shows.
 */
package com.calsalio.hisap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.ui.activity.CommonProblemDetailActivity;
import com.calsalio.hisap.ui.activity.FeedBackRecordActivity;
import com.calsalio.hisap.ui.activity.HelpAndFeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static com.calsalio.hetloginbizsdk.AccountCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help screen lists the FAQ (a question opens its answer) and submits feedback, then shows
 * the feedback record.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackJobTest {
    private static final String PHONE = "13800138000";
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
        // Logging in after starting the cloud means the screen is built for a signed-in user,
        // which the feedback submission depends on.
        AccountCloud.logIn(cloud, PHONE);
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void faqOpensAnswerAndFeedbackIsSubmitted() throws Exception {
        cloud.addHelp("How to reset the kettle?", "<p>Hold the button for 5 s.</p>");
        HelpAndFeedbackActivity activity = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        RecyclerView faq = activity.findViewById(R.id.list_common_problem);
        View[] row = new View[1];
        await(() -> (row[0] = row(faq, "How to reset the kettle?")) != null);
        row[0].performClick();
        android.content.Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonProblemDetailActivity.class.getName(), answer.getComponent().getClassName());
        // The single help entry is expected to get id 1. The default of -1 makes a missing extra
        // fail the assertion instead of passing silently.
        assertEquals(1, answer.getIntExtra("faqId", -1));

        ((EditText) activity.findViewById(R.id.ed_feedback_content)).setText("The light stays red");
        activity.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, so the test waits for exactly one recorded feedback before
        // reading element 0.
        await(() -> cloud.feedbacks().size() == 1);
        assertTrue(cloud.feedbacks().get(0).contains("The light stays red"));
        // peekNextStartedActivity leaves the intent in the queue. That lets the condition be
        // checked again on every poll until the record screen has been started.
        await(() -> {
            android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && FeedBackRecordActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    private static View row(RecyclerView list, String title) {
        // The list is laid out into a fixed 480×3000 box so its rows are bound. There is no null
        // check here because list_common_problem exists once setup() has run.
        list.measure(0, 0);
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_problem_content);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
