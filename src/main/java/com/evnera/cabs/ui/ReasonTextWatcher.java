/*
 * Keeps the reason title showing the current character count, formatted through the
 * backfeed_reason_count string.
 */
package com.evnera.cabs.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evnera.cabs.R;

/**
 * 退款原因的字数提示
 */
class ReasonTextWatcher implements TextWatcher {
    private final BackfeedInfoActivity activity;

    ReasonTextWatcher(BackfeedInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every change, including text set by code; for example, typing a fifth
        // character formats the string with 5.
        activity.becauseTitleText.setText(activity.getString(R.string.backfeed_reason_count, s.length()));
    }
}
