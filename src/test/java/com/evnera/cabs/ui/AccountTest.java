/*
 * Drives the login, register, terms and password screens through their views, then checks the
 * account state the runtime holds afterwards. The register and login helpers type into the fields
 * and press the buttons, and register also reads the SMS code back from the test server by phone
 * and action name. Tests that need an existing account create it with user(false, false) and then
 * clear the stored login, so a later checkLogin() can only turn true through the screen under
 * test. A successful login is also detected on the default EventBus through the Events subscriber.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AccountTest extends AppTest {
    /** Fills the register screen and sends it, with the auth code the server sent by SMS once the screen had its reply. */
    static RegisterActivity register(String phone, String psd, String confirm) throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.text_mobile, phone);
        a.findViewById(R.id.btn_getauthcode).performClick();
        // The code button turns disabled once the request has been answered. Only then does the
        // server hold a code for this phone under the action RegisterRcuser.
        waitFor(() -> !a.findViewById(R.id.btn_getauthcode).isEnabled());
        type(a, R.id.text_authcode, server().authCode(phone, "RegisterRcuser"));
        type(a, R.id.text_login_psd, psd);
        type(a, R.id.text_confirm_psd, confirm);
        // The helper returns right after the click, so callers wait for or assert the outcome
        // themselves.
        a.findViewById(R.id.btn_commit).performClick();
        return a;
    }

    /**
     * Fills in the phone and password, sets the remember box and presses login. Like register, it
     * does not wait for the reply.
     */
    static LoginActivity login(String phone, String psd, boolean remember) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.phone_input, phone);
        type(a, R.id.password_input, psd);
        ((CheckBox) a.findViewById(R.id.checkbox_remember)).setChecked(remember);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /**
     * EventBus subscriber that counts posts tagged login_sucess and keeps the last text posted
     * under other_login. The tags must match the ones the app posts exactly, spelling included, or
     * nothing is received.
     */
    public static class Events {
        int logins;
        String otherLogin;

        @Subscriber(tag = "login_sucess")
        void onLogin(String e) {
            logins++;
        }

        @Subscriber(tag = "other_login")
        void onOtherLogin(String info) {
            otherLogin = info;
        }
    }

    @Test
    public void loginRemembersAndPostsSuccess() throws Exception {
        String phone = user(false, false).getMobile();
        account().clearData();
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoginActivity a = login(phone, PASSWORD, true);
        // A successful login needs both the stored login and exactly one login_sucess event.
        step(() -> account().checkLogin() && events.logins == 1);
        assertTrue(a.isFinishing());
        assertEquals(phone, account().getUser().getMobile());
        // A fresh login screen shows the phone and password that were stored because remember was
        // checked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, text(again, R.id.phone_input));
        assertEquals(PASSWORD, text(again, R.id.password_input));
    }

    @Test
    public void loginRefusesBadPhoneShortAndWrongPassword() throws Exception {
        String phone = user(false, false).getMobile();
        account().clearData();
        // A seven-digit phone is refused by the screen itself, so the toast is there right after
        // the click with no wait.
        LoginActivity a = login("1234567", "secret1", false);
        assertEquals(a.getString(R.string.msg_phone_error), toast());
        // A valid phone with the three-character password abc fails the local password check.
        a = login(phone, "abc", false);
        assertEquals(a.getString(R.string.msg_login_psd_error), toast());
        // A well-formed but wrong password reaches the server. Its refusal arrives later as a
        // toast, and afterwards no login exists and the screen stays open.
        a = login(phone, "secret2", false);
        waitFor(() -> "wrong phone or password".equals(toast()));
        assertFalse(account().checkLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerFromLoginThroughTerms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // Register opens the terms screen for a result, and agreeing opens RegisterActivity for a
        // result as well. Both intents are captured rather than run, so each screen is built from
        // its intent by hand.
        ShadowActivity.IntentForResult toTerms = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(TermsServiceActivity.class.getName(), toTerms.intent.getComponent().getClassName());
        TermsServiceActivity terms = Robolectric.buildActivity(TermsServiceActivity.class, toTerms.intent).setup().get();
        terms.findViewById(R.id.btn_agree).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        String phone = newPhone();
        RegisterActivity reg = register(phone, "secret1", "secret1");
        TextView codeBtn = reg.findViewById(R.id.btn_getauthcode);
        // After the code request the button shows a countdown text, which shows the timer has
        // started.
        waitFor(() -> codeBtn.getText().toString().contains("秒后重新获取"));
        waitFor(() -> reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(phone, account().getUser().getMobile());

        // The results are handed back in reverse order: the register result closes the terms
        // screen, and the terms screen's result intent then closes the login screen.
        shadowOf(terms).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        assertTrue(terms.isFinishing());
        shadowOf(login).receiveResult(toTerms.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesMismatchedConfirmation() throws Exception {
        String phone = newPhone();
        // secret1 against secret2 is refused before any request, so no login exists afterwards.
        RegisterActivity a = register(phone, "secret1", "secret2");
        assertEquals(a.getString(R.string.msg_please_confirm_psd_again), toast());
        assertFalse(a.isFinishing());
        assertFalse(account().checkLogin());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = user(false, false).getMobile();
        account().clearData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forget).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The forgot button starts PsdChangeActivity with change_psd_key 0. In that mode the
        // old-password field is hidden and an SMS code is asked for instead.
        assertEquals(0, next.getIntExtra("change_psd_key", -1));
        PsdChangeActivity a = Robolectric.buildActivity(PsdChangeActivity.class, next).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.text_old_login_psd).getVisibility());
        type(a, R.id.text_mobile, phone);
        a.findViewById(R.id.btn_getauthcode).performClick();
        // This path does not check the code button, so the test waits until the server holds a
        // ResetLoginpwd code for this phone.
        waitFor(() -> server().authCode(phone, "ResetLoginpwd") != null);
        type(a, R.id.text_authcode, server().authCode(phone, "ResetLoginpwd"));
        type(a, R.id.text_new_psd, "newpass");
        type(a, R.id.text_confirm_new_psd, "newpass");
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals("修改密码成功！", toast());

        // Logging in with the new password shows the reset reached the server.
        login(phone, "newpass", false);
        waitFor(() -> account().checkLogin());
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        String phone = user(false, false).getMobile();
        // CHANGE_PSD_OLD_PSD_KEEP opens the screen for the logged-in user, with the phone filled
        // in and the code row hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PsdChangeActivity.class)
                .putExtra("change_psd_key", Constants.CHANGE_PSD_OLD_PSD_KEEP);
        PsdChangeActivity a = Robolectric.buildActivity(PsdChangeActivity.class, intent).setup().get();
        assertEquals(phone, ((TextView) a.findViewById(R.id.text_mobile)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.layout_getauthcode).getVisibility());
        type(a, R.id.text_new_psd, "newpass");
        type(a, R.id.text_confirm_new_psd, "newpass");
        a.findViewById(R.id.btn_commit).performClick();
        // With the old password left empty, the screen refuses before sending and uses the same
        // message as a bad login password.
        assertEquals(a.getString(R.string.msg_login_psd_error), toast());

        type(a, R.id.text_old_login_psd, "wrongone");
        a.findViewById(R.id.btn_commit).performClick();
        // A wrong old password is refused by the server, and the screen stays open.
        waitFor(() -> "wrong old password".equals(toast()));
        assertFalse(a.isFinishing());

        type(a, R.id.text_old_login_psd, PASSWORD);
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> a.isFinishing());
        // The stored login is cleared so that checkLogin() can only turn true through the login
        // with newpass.
        account().clearData();
        login(phone, "newpass", false);
        waitFor(() -> account().checkLogin());
    }
}
