/*
 * Writes the chosen province, city and district into the activity's region text, joined with no
 * separator.
 */
package com.evnera.cabs.ui;

import com.bigkoo.pickerview.OptionsPickerView;

/**
 * 选定省、市、区后显示在地区一栏
 */
class AddressPickListener implements OptionsPickerView.OnOptionsSelectListener {
    private final CompleteUserInfoActivity activity;

    AddressPickListener(CompleteUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionsSelect(int option1, int option2, int option3) {
        // The indexes are nested: option2 picks a city under province option1, and option3 picks a
        // district under that city. For example, (2,0,1) reads provinces[2], cities[2][0] and
        // districts[2][0][1].
        activity.dirText.setText(activity.provinces.get(option1)
                + activity.cities.get(option1).get(option2)
                + activity.districts.get(option1).get(option2).get(option3));
    }
}
