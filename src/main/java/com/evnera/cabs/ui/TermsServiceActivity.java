/*
 * Shows the service terms in a WebView and leads into registration. Agreeing opens
 * RegisterActivity for a result. Only a RESULT_OK from it makes this screen also return RESULT_OK
 * and finish, so the caller learns of a completed registration through one result.
 */
package com.evnera.cabs.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.Utils.Constants;

/**
 * 类名称:     TermsServiceActivity   
 * 类描述:     服务条款
 */
public class TermsServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private Button mBtnAgreeRegister;
    private WebView mTermsServiceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service);

        mBtnBack = (ImageButton) this.findViewById(R.id.back_btn);
        mBtnBack.setOnClickListener(this);

        TextView textTitle = (TextView) findViewById(R.id.title_value_text);
        textTitle.setText(R.string.title_terms_service);


        mBtnAgreeRegister = (Button) this.findViewById(R.id.btn_agree);
        mBtnAgreeRegister.setOnClickListener(this);

        mTermsServiceView = (WebView) findViewById(R.id.content_view);
        // Loads the terms page with overview mode on and a transparent background, so the layout's
        // own background shows behind it.
        mTermsServiceView.getSettings().setLoadWithOverviewMode(true);
        mTermsServiceView.setBackgroundColor(Color.TRANSPARENT);
        mTermsServiceView.loadUrl("http://terms.example/m/car_agreement.html");

        // Any exit other than a completed registration reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.btn_agree:
                Intent intent = new Intent(TermsServiceActivity.this, RegisterActivity.class);
                // REQUEST_CODE_REGISTER is the code that onActivityResult matches to recognise the
                // registration result.
                startActivityForResult(intent, Constants.REQUEST_CODE_REGISTER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled registration leaves this terms screen open.
        if (requestCode == Constants.REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                // The extra carries this class's simple name, so the caller can tell which screen
                // produced the result.
                intent.putExtra("intent_result_from", TermsServiceActivity.class.getSimpleName());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
