/*
 * Makes the tapped row the only selected pay type in activity.payTypeSelected and redraws the
 * list.
 */
package com.evnera.cabs.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择支付方式（单选）
 */
class PayTypeItemClickListener implements AdapterView.OnItemClickListener {
    private final PromotionPayActivity activity;

    PayTypeItemClickListener(PromotionPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An entry is written for every index, so after a tap the map holds a full set of flags;
        // for example, tapping row 0 of 2 gives {0:true, 1:false}.
        for (int i = 0; i < activity.payTypes.length; i++) {
            activity.payTypeSelected.put(i, i == position);
        }
        activity.payTypeAdapter.notifyDataSetChanged();
    }
}
