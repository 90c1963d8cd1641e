/*
 * Exercises the profile screen's edits, real-name verification and the logged-in-elsewhere push.
 * Each dialog edit finds the wanted view by type in the dialog's decor view, types or selects,
 * presses the positive button and then waits on account().getUser() until the server's answer
 * replaces the stored user. Photo pickers are answered without the real selector:
 * selectorStartedBy captures the request and picked builds the result handed back.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.city.CityRecord;
import com.evnera.cabs.data.User;
import com.evnera.cabs.ui.AccountTest.Events;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ProfileTest extends AppTest {

    /** A picture on the device, handed back by the image selector the way it answers. */
    static Intent picked(String name, int color) throws Exception {
        // Writes a 64 by 48 PNG of one solid colour to the cache directory; a repeated name
        // overwrites the earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        // The selector returns choices as absolute paths under EXTRA_RESULT; one path fits the
        // single-image request checked below.
        return new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths);
    }

    static Intent selectorStartedBy(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        // The captured intent is returned so receiveResult can match the result to this request.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        return i;
    }

    /**
     * Depth-first search in child order, testing the root before its children; returns the first
     * match, or null when the tree holds none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void input(UserInfoActivity a, int row, String value) throws Exception {
        a.findViewById(row).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One helper serves both the nickname and email rows, so it waits until either field of
        // the stored user equals the typed value.
        waitFor(() -> value.equals(account().getUser().getNickname()) || value.equals(account().getUser().getEmail()));
    }

    /** Picks a region in the city dialog and waits for the server's answer to it. */
    static void region(UserInfoActivity a, String province, String city) throws Exception {
        a.findViewById(R.id.district_container).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ExpandableListView list = find(d.getWindow().getDecorView(), ExpandableListView.class);
        // Groups and children are found by exact CityRecord name, so the names passed in must
        // match the city database.
        int group = 0;
        while (!((CityRecord) list.getExpandableListAdapter().getGroup(group)).getName().equals(province)) group++;
        int child = 0;
        while (!((CityRecord) list.getExpandableListAdapter().getChild(group, child)).getName().equals(city)) child++;
        list.expandGroup(group);
        // Expanding and selecting first makes the city row exist as a view for findText to tap.
        list.setSelectedChild(group, child, true);
        idle();
        findText(list, city).performClick();
        // The user before confirming is kept so the wait needs a new user object, not a city left
        // from an earlier pick.
        User before = account().getUser();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> account().getUser() != before && city.equals(account().getUser().getUsercity()));
    }

    @Test
    public void profileEditsArePostedAndShown() throws Exception {
        user(false, false);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        a.findViewById(R.id.nickname_container).performClick();
        idle();
        EditText nick = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("昵称", nick.getHint().toString());
        // The dialog opens prefilled with the nickname currently shown.
        assertEquals(text(a, R.id.nick_name_text), nick.getText().toString());
        input(a, R.id.nickname_container, "小易");
        assertEquals("小易", text(a, R.id.nick_name_text));
        input(a, R.id.email_container, "xiaoyi@example.com");
        assertEquals("xiaoyi@example.com", text(a, R.id.email_text));

        a.findViewById(R.id.birthday_container).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the screen shows 1990-05-20.
        date.updateDate(1990, 4, 20);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1990-05-20", text(a, R.id.birthday_text));
        // The stored user is checked separately, waiting until its birthday is no longer 0.
        waitFor(() -> account().getUser().getBirthday() != 0);

        // The region dialog lists cities from the city database, so its helper must exist first.
        waitFor(() -> SystemRuntime.getInstance.getCityDBHelper() != null);
        region(a, "湖北", "武汉");
        assertEquals("湖北省武汉市", text(a, R.id.district_text));
        // a municipality has no province
        region(a, "直辖市", "重庆");
        // For a municipality the stored province is empty and the screen shows the city alone.
        assertEquals("", account().getUser().getProvince());
        assertEquals("重庆市", text(a, R.id.district_text));

        Intent toSelector = selectorStartedBy(a, R.id.photo_container);
        shadowOf(a).receiveResult(toSelector, Activity.RESULT_OK, picked("me.png", 0xFF3366CC));
        // The upload is confirmed by a non-empty photo value in the stored user.
        waitFor(() -> account().getUser().getPhoto().length() > 0);

        a.findViewById(R.id.logout_btn).performClick();
        assertFalse(account().checkLogin());
        assertTrue(a.isFinishing());
    }

    @Test
    public void realNameVerificationUploadsBothPhotos() throws Exception {
        user(false, false);
        RegisterRealActivity a = Robolectric.buildActivity(RegisterRealActivity.class).setup().get();
        type(a, R.id.register_name, "张三");
        type(a, R.id.register_id, "420102199001011234");
        a.findViewById(R.id.register_confirm).performClick();
        // Name and id alone are refused: the front licence photo is asked for first.
        assertEquals("请新会员上传驾驶证正面清晰照片！", toast());

        shadowOf(a).receiveResult(selectorStartedBy(a, R.id.register_image_choose_main), Activity.RESULT_OK, picked("front.png", 0xFF22AA22));
        shadowOf(a).receiveResult(selectorStartedBy(a, R.id.register_image_choose_other), Activity.RESULT_OK, picked("back.png", 0xFFAA2222));
        a.findViewById(R.id.register_confirm).performClick();
        waitFor(() -> a.isFinishing());
        User user = account().getUser();
        assertEquals(3, user.getVerifystatus());
        assertEquals("张三", user.getRealname());
        assertTrue(user.getLicensefront().length() > 0 && user.getLicenseback().length() > 0);
    }

    @Test
    public void loggedInElsewhere() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // A push whose extra JSON has type 33 reaches AccountTest.Events, which stores its message
        // as otherLogin.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "帐号在别处登录")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":33}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        waitFor(() -> "帐号在别处登录".equals(events.otherLogin));

        user(false, false);
        // The service starts only after a user is logged in; its dialog's positive button logs out
        // and starts LoginActivity from the application context.
        Robolectric.buildService(OtherLoginService.class).create().startCommand(0, 1);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(account().checkLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
