/*
 * After the notice is accepted, marks payment type 1 as the only checked entry and redraws the
 * list.
 */
package com.evnera.cabs.ui;

import android.content.DialogInterface;

/**
 * 注意事项里点“继续”：选中微信支付
 */
class ConfirmPayListener implements DialogInterface.OnClickListener {
    private final DepositePayActivity activity;

    ConfirmPayListener(DepositePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < activity.payTypeNames.length; i++) {
            // Every index is rewritten, so only index 1 stays checked; for example, with three
            // types the map becomes false, true, false.
            activity.payTypeChecked.put(i, i == 1);
        }
        activity.payTypeAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
