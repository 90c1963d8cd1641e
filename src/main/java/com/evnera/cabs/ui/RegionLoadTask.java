/*
 * Builds three nested lists from activity.regionDao, stores them on the activity and then sends
 * MSG_REGION_LOADED to the activity's handler. Index i of provinces, cities and districts refers
 * to the same province, and index j inside cities.get(i) matches districts.get(i).get(j).
 */
package com.evnera.cabs.ui;

import java.util.ArrayList;

/**
 * 在后台从地区数据库读出省、市、区三级列表
 */
class RegionLoadTask implements Runnable {
    private final CompleteUserInfoActivity activity;

    RegionLoadTask(CompleteUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<String> provinces = new ArrayList<String>();
        ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<ArrayList<String>>> districts = new ArrayList<ArrayList<ArrayList<String>>>();
        for (String[] province : activity.regionDao.getProvinces()) {
            // In each row, column 1 is the shown name and column 0 is the key used to query the
            // next level.
            provinces.add(province[1]);
            ArrayList<String> cityNames = new ArrayList<String>();
            ArrayList<ArrayList<String>> cityDistricts = new ArrayList<ArrayList<String>>();
            for (String[] city : activity.regionDao.getCities(province[0])) {
                cityNames.add(city[1]);
                ArrayList<String> districtNames = new ArrayList<String>();
                for (String[] district : activity.regionDao.getDistricts(city[0])) {
                    districtNames.add(district[1]);
                }
                cityDistricts.add(districtNames);
            }
            cities.add(cityNames);
            districts.add(cityDistricts);
        }
        // The fields are set only after every list is built and before the message is sent, so the
        // handler reads complete data.
        activity.provinces = provinces;
        activity.cities = cities;
        activity.districts = districts;
        activity.handler.sendEmptyMessage(UiHandler.MSG_REGION_LOADED);
    }
}
