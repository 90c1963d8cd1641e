/*
 * The dialog opens on the current date. On confirm, the picked year, month and day are turned into
 * a time through Calendar and passed to the optional listener.
 */
package com.evnera.cabs.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picking dialog. On confirm it passes the chosen day as a Long of epoch milliseconds.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private EditDialogInterface mlistener;

    public void setOnEditDialogListener(EditDialogInterface mlistener) {
        this.mlistener = mlistener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // When no listener is set, the chosen date is simply dropped.
        if (mlistener != null) {
            Calendar c = Calendar.getInstance();
            // clear() resets the hour, minute, second and millisecond fields, so the result is
            // midnight at the start of the picked day in the default time zone.
            c.clear();
            // DatePicker months start at 0, like Calendar.MONTH, so month is passed on unchanged.
            c.set(year, month, dayOfMonth);
            mlistener.onFinishEdit(Long.valueOf(c.getTimeInMillis()));
        }
    }
}
