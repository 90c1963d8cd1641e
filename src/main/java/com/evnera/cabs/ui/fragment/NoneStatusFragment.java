/*
 * Status tab shown when no rental is in progress. It switches between three modes recorded in
 * uiModel: 0 for no active rental, 1 for signed out, and 2 for a finished trip awaiting payment.
 * updateNet, updateLogout and updateCost each enter their mode only when the fragment is attached
 * and the mode actually changes, and each swaps which of two containers is visible. The single
 * preview button then acts by mode: back to the map, to login, or to payment for the order shown.
 */
package com.evnera.cabs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.CabUsageOutline;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.listener.ChargeButtonClick;
import com.evnera.cabs.ui.LoginActivity;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.OrderRecordActivity;
import com.evnera.cabs.ui.PayActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class NoneStatusFragment extends BaseChildOrderFragment implements View.OnClickListener{

    private TextView mTitleText;

    private Button mBtnRentalHistory;

    private Button mBtnPreview;

    /**
     * Starts at 0, so the inflated layout itself stands for that mode until another update runs. A
     * first updateNet call therefore changes nothing.
     */
    private int uiModel = 0;

    private TextView mtextPlate, mtextRcorder, mtextGetCar, mtextReturnCar, mtextTotaltime, mtextPrice, mtextPay;

    private FrameLayout outlineContainer;

    private LinearLayout statusContainer;

    private ImageView statusImage;

    private TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_none_status, container, false);

        Button btnCharger = (Button) convertView.findViewById(R.id.btn_charger);
        btnCharger.setOnTouchListener(new ButtonDrawableSelector());
        btnCharger.setOnClickListener(new ChargeButtonClick(getActivity()));

        mBtnRentalHistory = (Button) convertView.findViewById(R.id.btn_right);
        mBtnRentalHistory.setVisibility(View.VISIBLE);
        mBtnRentalHistory.setText(R.string.rental_history);
        mBtnRentalHistory.setOnClickListener(this);
        mTitleText = (TextView) convertView.findViewById(R.id.title_value_text);
        mTitleText.setText(R.string.status);

        mBtnPreview = (Button) convertView.findViewById(R.id.btn_preview);
        mBtnPreview.setOnClickListener(this);

        loadStatusUi(convertView);

        loadOutLineUi(convertView);
        return convertView;
    }

    /**
     * Caches the message panel used by modes 0 and 1.
     */
    private void loadStatusUi(View baseView){
        statusContainer = (LinearLayout)baseView.findViewById(R.id.status_container);
        statusImage = (ImageView)baseView.findViewById(R.id.imageView);
        statusText = (TextView)baseView.findViewById(R.id.textView);
    }

    /**
     * Caches the trip summary views that only mode 2 shows.
     */
    private void loadOutLineUi(View baseView){
        outlineContainer = (FrameLayout)baseView.findViewById(R.id.outline_container);

        mtextPlate = (TextView)baseView.findViewById(R.id.text_car_plate);
        mtextRcorder = (TextView)baseView.findViewById(R.id.text_rcorderid);
        mtextGetCar = (TextView)baseView.findViewById(R.id.text_getcar_time);
        mtextReturnCar = (TextView)baseView.findViewById(R.id.text_returncar_time);
        mtextTotaltime = (TextView)baseView.findViewById(R.id.text_total_time);
        mtextPrice = (TextView)baseView.findViewById(R.id.text_price);
        mtextPay = (TextView)baseView.findViewById(R.id.text_pay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_preview:
                // Mode 2 sends the order id currently shown in the summary, so it depends on
                // updateCost having filled that view.
                if(uiModel == 0){
                    ((MainActivity)getActivity()).returnMap();
                }else if(uiModel == 1){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else if(uiModel == 2){
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    intent.putExtra(PayActivity.INTENT_PAY_TYPE_KEY, PayActivity.INTENT_TYPE_BUSSINESS);
                    intent.putExtra(PayActivity.INTENT_PAY_RCORDERID_KEY, mtextRcorder.getText());
                    startActivity(intent);
                }
                break;
            case R.id.btn_right:
                // Same login check as the other status tab before the order record screen opens.
                if (!SystemRuntime.getInstance.getAccountManager().checkLogin()) {
                    showLoginFragment();
                } else {
                    Intent intent = new Intent(getActivity(), OrderRecordActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Mode 1 hides the summary and shows the sign-in message, and the preview button becomes a
     * login button.
     */
    public void updateLogout(){
        if(this.isAdded() && !this.isDetached()){
            if (uiModel != 1) {
                uiModel = 1;
                outlineContainer.setVisibility(View.GONE);
                statusContainer.setVisibility(View.VISIBLE);
                mTitleText.setText("未登录");
                statusImage.setImageResource(R.mipmap.app_icon_with_text);
                statusText.setText(R.string.msg_need_login);
                mBtnPreview.setText(R.string.login);
            }
        }
    }

    /**
     * Mode 2 fills the summary from outline and turns the button into a pay button. Because of the
     * mode check, a later call made while already in mode 2 keeps the earlier figures. The fields
     * are written only when the summary was hidden, which is its state after modes 0 and 1.
     */
    public void updateCost(CabUsageOutline outline){
        if(this.isAdded() && !this.isDetached()){
            if (uiModel != 2) {
                uiModel = 2;

                if(outlineContainer.getVisibility() != View.VISIBLE){
                    outlineContainer.setVisibility(View.VISIBLE);
                    statusContainer.setVisibility(View.GONE);
                    mTitleText.setText("未支付");

                    SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
                    // "####.##" prints at most two decimals and drops trailing zeros: 12.5 gives
                    // "12.5", 30.0 gives "30", and 7.456 gives "7.46".
                    DecimalFormat decimalFormat = new DecimalFormat("####.##");
                    mtextPlate.setText(outline.getLicenceplatenum());
                    mtextRcorder.setText(outline.getRcorderid());
                    mtextGetCar.setText(format.format(outline.getPickcartime()));
                    mtextReturnCar.setText(format.format(outline.getReturncartime()));
                    // Total usage time is formatted by Utils.getUsageTime from the outline's usage
                    // value.
                    mtextTotaltime.setText(Utils.getUsageTime(outline.getUsecartime()));
                    mtextPrice.setText(String.format("%s元/小时", decimalFormat.format(outline.getPriceperhour())));
                    mtextPay.setText(decimalFormat.format(outline.getPaymoney()));
                    mBtnPreview.setText("去支付");

                }
            }
        }
    }

    /**
     * Mode 0 shows the no-rental message with the not-found image and makes the button lead back
     * to the map.
     */
    public void updateNet(){
        if(this.isAdded() && !this.isDetached()){
            if (uiModel != 0) {
                uiModel = 0;
                outlineContainer.setVisibility(View.GONE);
                statusContainer.setVisibility(View.VISIBLE);
                mTitleText.setText(R.string.status);
                statusImage.setImageResource(R.mipmap.not_found);
                statusText.setText(R.string.no_rental_tip);
                mBtnPreview.setText(R.string.let_preview);
            }
        }
    }
}
