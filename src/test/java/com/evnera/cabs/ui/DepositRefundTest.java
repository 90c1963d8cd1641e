/*
 * Follows the deposit refund screens. ApplyBackfeedActivity shows the paid deposit with either a
 * top-up button or a refund button. BackfeedInfoActivity collects the bank card and the reason,
 * then returns the stored application as JSON. The refund test hands that result back to the first
 * screen by hand, cancels the refund through a confirmation dialog, and reopens the screen to read
 * the deposit status the server now reports.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class DepositRefundTest extends AppTest {

    @Test
    public void depositDueOffersTopUp() throws Exception {
        user(false, false);
        ApplyBackfeedActivity a = Robolectric.buildActivity(ApplyBackfeedActivity.class).setup().get();
        waitFor(() -> a.userInfo != null);
        // With no deposit paid, the fee is 0, the top-up button names the 1000 due, and the refund
        // button is gone.
        assertEquals("0", text(a, R.id.fee));
        assertEquals("补缴费用（￥1000）", text(a, R.id.btn_pay_soon));
        assertEquals(View.GONE, a.findViewById(R.id.btn_apply_backfeed).getVisibility());
        a.findViewById(R.id.btn_pay_soon).performClick();
        assertEquals(DepositePayActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refundAppliedThenCancelled() throws Exception {
        user(false, true);
        ApplyBackfeedActivity a = Robolectric.buildActivity(ApplyBackfeedActivity.class).setup().get();
        waitFor(() -> a.userInfo != null);
        // A paid deposit shows 1000 and hides the top-up button.
        assertEquals("1000", text(a, R.id.fee));
        assertEquals(View.GONE, a.findViewById(R.id.btn_pay_soon).getVisibility());

        a.findViewById(R.id.btn_apply_backfeed).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The form is started with request code 1, the same code its result is fed back under
        // later.
        assertEquals(1, started.requestCode);
        BackfeedInfoActivity form = Robolectric.buildActivity(BackfeedInfoActivity.class, started.intent).setup().get();
        assertTrue(text(form, R.id.base_info_text).contains(account().getUser().getMobile()));
        assertTrue(text(form, R.id.refund_info_text).startsWith("退款金额  1000元"));
        // Spinner index 2 picks the bank whose name the result is checked against.
        form.bankSpinner.setSelection(2);
        type(form, R.id.accout_bank, "6222020202020202");
        type(form, R.id.return_because_et, "不再用车");
        // The counter counts characters: the reason has 4, shown against the limit of 100.
        assertEquals("退款原因（4/100）", text(form, R.id.because_title));
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent data = shadowOf(form).getResultIntent();
        // The result carries the application as a JSON string under refund_content, with the
        // record itself in refundApply; its arstatus starts at 0.
        JSONObject refund = new JSONObject(data.getStringExtra("refund_content")).getJSONObject("refundApply");
        assertEquals("中国建设银行", refund.getString("bankname"));
        assertEquals(0, refund.getInt("arstatus"));

        // Feeding the result back turns the button into a cancel button and sets the user's
        // deposit status to 3.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        Button apply = (Button) a.findViewById(R.id.btn_apply_backfeed);
        assertEquals("取消退款", apply.getText().toString());
        assertEquals(3, account().getUser().getDepoststatus());

        apply.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要取消退款申请吗？", dialog());
        // Confirming the dialog sends the cancel request. The wait ends once the label is back to
        // the apply text and the refund id is empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "申请退款".equals(apply.getText().toString()) && a.refundId.isEmpty());
        assertTrue(apply.isEnabled());
        ApplyBackfeedActivity again = Robolectric.buildActivity(ApplyBackfeedActivity.class).setup().get();
        waitFor(() -> again.userInfo != null);
        // After cancelling, a new screen reads deposit status 2 rather than the 3 that was set
        // while the refund was pending.
        assertEquals(2, again.userInfo.depositStatus);
    }

    @Test
    public void refundFormRefusesEmptyCardAndShowsServerRefusal() throws Exception {
        user(false, false);
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), BackfeedInfoActivity.class)
                .putExtra("realname", "张三").putExtra("mobile", "13700000000").putExtra("deposit", 0d)
                .putExtra("licenceno", "420100199001011234");
        BackfeedInfoActivity form = Robolectric.buildActivity(BackfeedInfoActivity.class, extras).setup().get();
        type(form, R.id.return_because_et, "不再用车");
        form.findViewById(R.id.btn_commit).performClick();
        // An empty card number is refused in a dialog before any request is made.
        assertEquals("请输入银行卡号", dialog());
        assertFalse(form.isFinishing());

        type(form, R.id.accout_bank, "6222020202020202");
        form.findViewById(R.id.btn_commit).performClick();
        // With the card filled in, the server refuses because there is no deposit to return, and
        // the result stays RESULT_CANCELED.
        waitFor(() -> "您没有可退的保证金".equals(dialog()));
        assertFalse(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }
}
