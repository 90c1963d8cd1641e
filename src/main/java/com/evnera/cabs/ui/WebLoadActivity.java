/*
 * Shows a page in a WebView under a title bar. The title text and the URL both come from intent
 * extras, keyed by Constants.INTENT_WEB_TITLE_KEY and Constants.INTENT_WEB_WEBVIEW_KEY. The back
 * button finishes the activity.
 */
package com.evnera.cabs.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.Utils.Constants;

/**
 * 网页界面：标题取自 extra "title"，网页地址取自 extra "webview"
 */
public class WebLoadActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_load);

        ImageButton btnBack = (ImageButton) findViewById(R.id.back_btn);
        btnBack.setOnClickListener(this);

        TextView textTitle = (TextView) findViewById(R.id.title_value_text);
        textTitle.setText(getIntent().getStringExtra(Constants.INTENT_WEB_TITLE_KEY));

        mWebView = (WebView) findViewById(R.id.content_view);
        // Overview mode loads the page zoomed out so that its width fits the view.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.loadUrl(getIntent().getStringExtra(Constants.INTENT_WEB_WEBVIEW_KEY));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; clicks from other ids are ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
