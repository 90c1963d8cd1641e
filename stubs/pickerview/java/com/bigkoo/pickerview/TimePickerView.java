// Stand-in for bigkoo pickerview's time picker: year, month and day wheels within a range of years.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR_MONTH_DAY
    }

    private final NumberPicker year, month, day;
    private OnTimeSelectListener listener;

    /**
     * The type argument is ignored, so only year, month and day wheels are ever shown. The library
     * builds its wheels from the type; for example, ALL adds hour and minute wheels.
     */
    public TimePickerView(Context context, Type type) {
        super(context);
        year = addWheel();
        month = addWheel();
        day = addWheel();
        a(1900, 2100);
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
        a(new Date());
    }

    /** Sets the range of years offered. */
    public void a(int startYear, int endYear) {
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    /** Whether the wheels wrap around. */
    public void a(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
    }

    /** Turns the wheels to the date. */
    public void a(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        fitDays();
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    /** Sets the listener told the chosen day (at midnight) on confirm. */
    public void a(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void confirmed() {
        if (listener != null) listener.onTimeSelect(chosen(day.getValue()).getTime());
    }

    private void fitDays() {
        day.setMaxValue(chosen(1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar chosen(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, dayOfMonth);
        return c;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
