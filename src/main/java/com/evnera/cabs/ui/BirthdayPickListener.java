/*
 * Shows the date chosen in the time picker in the birthday field, formatted with the activity's
 * date formatter.
 */
package com.evnera.cabs.ui;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Date;

/**
 * 选定生日后按 yyyy-MM-dd 显示
 */
class BirthdayPickListener implements TimePickerView.OnTimeSelectListener {
    private final CompleteUserInfoActivity activity;

    BirthdayPickListener(CompleteUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelect(Date date) {
        activity.birthdayText.setText(activity.dateFormat.format(date));
    }
}
