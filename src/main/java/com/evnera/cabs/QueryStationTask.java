/*
 * Runs the station query on a work timer tick once at least five minutes have passed since its
 * last run.
 */
package com.evnera.cabs;

import com.evnera.cabs.http.asyn.stationmodule.QueryStationNetwork;

public class QueryStationTask extends UpdateWorkTimer.Task {
    QueryStationNetwork queryStation;

    public QueryStationTask(QueryStationNetwork queryStation) {
        super(5);
        this.queryStation = queryStation;
    }

    @Override
    public void run() {
        queryStation.query();
    }
}
