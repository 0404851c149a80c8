/*
 * Shows SupportFragment inside PageHost, with ISaveMoneyApplication as the application. It clicks
 * the help-center row and expects HelpCenterActivity to start, then clicks the feedback row and
 * expects AskFeedBackDialog to be showing.
 */
package com.welrotor.diamondcoming.isavemoneygo.support;

import static com.welrotor.diamondcoming.isavemoneygo.budget.PageHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelrivel.helpcenter.HelpCenterActivity;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.AskFeedBackDialog;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.budget.PageHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The support page (drawer 339) opens the help center and the feedback dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISaveMoneyApplication.class)
public class SupportFragmentTest {

    @Test
    public void theRowsOpenTheHelpCenterAndTheFeedbackDialog() {
        SupportFragment page = SupportFragment.newInstance();
        PageHost host = PageHost.show(page);

        host.findViewById(R.id.support_help_center).performClick();
        // The start is read with no idle, so the test expects the click to start
        // HelpCenterActivity synchronously.
        assertEquals(HelpCenterActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        host.findViewById(R.id.support_feedback).performClick();
        // idle lets the dialog's fragment transaction commit, so findFragmentByTag on the page's
        // child manager can find it under the tag "AskFeedBack".
        idle();
        AskFeedBackDialog feedback = (AskFeedBackDialog) page.getChildFragmentManager().findFragmentByTag("AskFeedBack");
        assertTrue(feedback.getDialog().isShowing());
    }
}
