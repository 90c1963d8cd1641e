/*
 * Keeps the deposit pay type list as a single choice stored in activity.payTypeChecked and redraws
 * it through payTypeAdapter.
 */
package com.evnera.cabs.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择支付方式；选微信前先弹出注意事项，确认后才选中
 */
class PayTypeClickListener implements AdapterView.OnItemClickListener {
    private final DepositePayActivity activity;

    PayTypeClickListener(DepositePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping row 1 while it is unchecked only shows the notice dialog and returns, leaving
        // the selection unchanged; once it is checked, a tap falls through.
        if (position == 1 && !activity.payTypeChecked.get(1)) {
            activity.showNoticeDialog();
            return;
        }
        // For example, with three names, tapping row 2 gives {0:false, 1:false, 2:true}.
        for (int i = 0; i < activity.payTypeNames.length; i++) {
            activity.payTypeChecked.put(i, i == position);
        }
        activity.payTypeAdapter.notifyDataSetChanged();
    }
}
