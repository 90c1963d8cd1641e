package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evnera.cabs.AccountManager;
import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.Random;
import java.util.concurrent.Callable;

public class AccountTest extends AppTest {
    private static final Random RND = new Random();

    static String newPhone() {
        return "137" + String.format("%08d", RND.nextInt(100000000));
    }

    static AccountManager account() {
        return SystemRuntime.getInstance.getAccountManager();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** waitFor, given thirty seconds: the machine running the tests may be busy. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the register screen and sends it, with the auth code the server sent by SMS. */
    static RegisterActivity register(String phone, String psd, String confirm) throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.text_mobile, phone);
        a.findViewById(R.id.btn_getauthcode).performClick();
        await(() -> server().authCode(phone, "RegisterRcuser") != null);
        type(a, R.id.text_authcode, server().authCode(phone, "RegisterRcuser"));
        type(a, R.id.text_login_psd, psd);
        type(a, R.id.text_confirm_psd, confirm);
        a.findViewById(R.id.btn_commit).performClick();
        return a;
    }

    /** A registered user, logged in. */
    static String signUp() throws Exception {
        String phone = newPhone();
        register(phone, "secret1", "secret1");
        await(() -> account().checkLogin());
        return phone;
    }

    static LoginActivity login(String phone, String psd, boolean remember) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.phone_input, phone);
        type(a, R.id.password_input, psd);
        ((CheckBox) a.findViewById(R.id.checkbox_remember)).setChecked(remember);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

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
        String phone = signUp();
        account().clearData();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            LoginActivity a = login(phone, "secret1", true);
            await(() -> account().checkLogin() && events.logins == 1);
            assertTrue(a.isFinishing());
            assertEquals(phone, account().getUser().getMobile());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((TextView) again.findViewById(R.id.phone_input)).getText().toString());
        assertEquals("secret1", ((TextView) again.findViewById(R.id.password_input)).getText().toString());
    }

    @Test
    public void loginRefusesBadPhoneShortAndWrongPassword() throws Exception {
        String phone = signUp();
        account().clearData();
        LoginActivity a = login("1234567", "secret1", false);
        assertEquals(a.getString(R.string.msg_phone_error), toast());
        a = login(phone, "abc", false);
        assertEquals(a.getString(R.string.msg_login_psd_error), toast());
        a = login(phone, "secret2", false);
        await(() -> "wrong phone or password".equals(toast()));
        assertFalse(account().checkLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerFromLoginThroughTerms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult toTerms = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(TermsServiceActivity.class.getName(), toTerms.intent.getComponent().getClassName());
        TermsServiceActivity terms = Robolectric.buildActivity(TermsServiceActivity.class, toTerms.intent).setup().get();
        terms.findViewById(R.id.btn_agree).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());

        String phone = newPhone();
        RegisterActivity reg = register(phone, "secret1", "secret1");
        TextView codeBtn = reg.findViewById(R.id.btn_getauthcode);
        assertFalse(codeBtn.isEnabled());
        await(() -> codeBtn.getText().toString().contains("秒后重新获取"));
        await(() -> reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(phone, account().getUser().getMobile());

        shadowOf(terms).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        assertTrue(terms.isFinishing());
        shadowOf(login).receiveResult(toTerms.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesMismatchedConfirmation() throws Exception {
        String phone = newPhone();
        RegisterActivity a = register(phone, "secret1", "secret2");
        assertEquals(a.getString(R.string.msg_please_confirm_psd_again), toast());
        assertFalse(a.isFinishing());
        assertFalse(account().checkLogin());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        String phone = signUp();
        account().clearData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forget).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("change_psd_key", -1));
        PsdChangeActivity a = Robolectric.buildActivity(PsdChangeActivity.class, next).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.text_old_login_psd).getVisibility());
        type(a, R.id.text_mobile, phone);
        a.findViewById(R.id.btn_getauthcode).performClick();
        await(() -> server().authCode(phone, "ResetLoginpwd") != null);
        type(a, R.id.text_authcode, server().authCode(phone, "ResetLoginpwd"));
        type(a, R.id.text_new_psd, "newpass");
        type(a, R.id.text_confirm_new_psd, "newpass");
        a.findViewById(R.id.btn_commit).performClick();
        await(() -> a.isFinishing());
        assertEquals("修改密码成功！", toast());

        login(phone, "newpass", false);
        await(() -> account().checkLogin());
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        String phone = signUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PsdChangeActivity.class)
                .putExtra("change_psd_key", Constants.CHANGE_PSD_OLD_PSD_KEEP);
        PsdChangeActivity a = Robolectric.buildActivity(PsdChangeActivity.class, intent).setup().get();
        assertEquals(phone, ((TextView) a.findViewById(R.id.text_mobile)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.layout_getauthcode).getVisibility());
        type(a, R.id.text_new_psd, "newpass");
        type(a, R.id.text_confirm_new_psd, "newpass");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals(a.getString(R.string.msg_login_psd_error), toast());

        type(a, R.id.text_old_login_psd, "wrongone");
        a.findViewById(R.id.btn_commit).performClick();
        await(() -> "wrong old password".equals(toast()));
        assertFalse(a.isFinishing());

        type(a, R.id.text_old_login_psd, "secret1");
        a.findViewById(R.id.btn_commit).performClick();
        await(() -> a.isFinishing());
        account().clearData();
        login(phone, "newpass", false);
        await(() -> account().checkLogin());
    }
}
