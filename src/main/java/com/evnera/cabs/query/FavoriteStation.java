/*
 * Row object for the favorite-station table, holding a row id, station identifier, display name
 * and time added. The id stays null until the DAO inserts the row and writes back the generated
 * id. Any field may be null, and the DAO stores null fields as SQL NULL.
 */
package com.evnera.cabs.query;

/**
 * Entity mapped to table "FAVORITE_STATION".
 */
public class FavoriteStation {

    /**
     * Boxed, so null can stand for a row that has not been inserted yet.
     */
    private Long id;
    private String stationId;
    private String stationName;
    private java.util.Date addTime;

    public FavoriteStation(Long id, String stationId, String stationName, java.util.Date addTime) {
        this.id = id;
        this.stationId = stationId;
        this.stationName = stationName;
        this.addTime = addTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public java.util.Date getAddTime() {
        return addTime;
    }

    public void setAddTime(java.util.Date addTime) {
        this.addTime = addTime;
    }

}
