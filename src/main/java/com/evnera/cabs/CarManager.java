/*
 * Keeps the car the user selected and the car list last loaded for a station, and asks CarNetwork
 * for the cars in a station, handing the response to the caller's handler.
 */
package com.evnera.cabs;

import android.content.Context;

import com.evnera.cabs.data.CarBean;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.bussinessmodule.CarNetwork;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.List;

public class CarManager {
    private CarNetwork mCarNetwork;
    private CarBean selectedCar = null;
    private List<CarBean> mLastStationCarList;

    public CarManager(Context context) {
        mCarNetwork = new CarNetwork(context);
    }

    public CarBean getSelectedCar() {
        return selectedCar;
    }

    public void setSelectedCar(CarBean car) {
        this.selectedCar = car;
    }

    public void setLastStationCarList(List<CarBean> carList) {
        this.mLastStationCarList = carList;
    }

    public List<CarBean> getLastStationCarList() {
        return this.mLastStationCarList;
    }

    /**
     * A null user still sends the request, with blank id and token; results reach only
     * responseHandler, so mLastStationCarList changes only when a caller sets it.
     */
    public void getCars(String stationId, User user, ResponseHandlerInterface responseHandler) {
        String usrId = "";
        String usrToken = "";
        if (user != null) {
            usrId = user.getUserId();
            usrToken = user.getToken();
        }
        mCarNetwork.getCarsInStation(stationId, usrId, usrToken, responseHandler);
    }
}
