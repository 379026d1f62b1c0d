/*
 * Walks the account manager through its life with two stored accounts, signed in as amy and then
 * ben, so ben is current. It checks the rows, switches to amy through a confirm popup, which
 * brings back her id and cookie and closes the screen, then deletes ben in edit mode. Last it
 * checks that adding an account and logging out both start the login screen. Each time the screen
 * has finished, open builds it again.
 */
package com.duowan.login;

import static com.duowan.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest extends LoginTestCase {

    @Test
    public void accountsAreListedSwitchedDeletedAndLoggedOut() {
        LoginUser amy = signIn("amy", "amy");
        LoginUser ben = signIn("ben", "ben");

        // Rows follow sign-in order: amy at 0 and ben, the current account, at 1 with its mark
        // selected.
        AccountManagerActivity activity = open();
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll_account);
        assertEquals(2, list.getChildCount());
        View amyRow = list.getChildAt(0);
        assertEquals(amy.getUserName(), ((TextView) amyRow.findViewById(R.id.tv_nickname)).getText().toString());
        assertTrue(((SimpleDraweeView) amyRow.findViewById(R.id.iv_avatar)).hasController());
        assertFalse(amyRow.findViewById(R.id.iv_current).isSelected());
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_current).isSelected());

        // switch to amy: her session comes back without signing in again
        amyRow.performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Confirming in the popup makes the switch, and the matching cookie shows amy's stored
        // session was reused.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals(amy.getUserId(), LoginStatus.getLoginUser().getUserId());
        assertEquals(amy.getUserCookie(), LoginStatus.getLoginUser().getUserCookie());
        assertTrue(activity.isFinishing());

        // delete ben in edit mode
        activity = open();
        list = (LinearLayout) activity.findViewById(R.id.ll_account);
        TextView edit = (TextView) activity.findViewById(R.id.tv_edit);
        // The first click enters edit mode and relabels the button as delete; clicking ben's row
        // marks it, and the second click deletes the marked row.
        edit.performClick();
        assertEquals(activity.getString(R.string.account_manager_delete), edit.getText().toString());
        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_edit).isSelected());
        edit.performClick();
        // Both the shown rows and the stored account list drop to one, and amy stays current.
        assertEquals(1, list.getChildCount());
        assertEquals(1, LoginController.getInstance().loadAccountList().size());
        assertEquals(amy.getUserId(), LoginStatus.getLoginUser().getUserId());

        // adding an account and logging out both go to the login screen
        activity.findViewById(R.id.rl_account_add).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The add row's intent was already taken above, so the next started activity is the one
        // logout started.
        activity.findViewById(R.id.ll_logout).performClick();
        assertFalse(LoginStatus.getLoginUser().isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static AccountManagerActivity open() {
        return Robolectric.buildActivity(AccountManagerActivity.class, LoginController.getAccountManagerIntent(app())).setup().get();
    }
}
