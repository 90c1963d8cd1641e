/*
 * Holds one charging station row: identity, address, prices, pile counts, two coordinate pairs and
 * a state. Every field is a boxed type, so a column that is NULL in the database stays null here
 * instead of becoming zero. ChargingStationDao builds these objects through the all-fields
 * constructor or the setters, and reads them back through the getters when it binds values. The
 * field order matches the table's column order, 0 to 18.
 */
package com.evnera.cabs.station;

/**
 * Entity mapped to table "ChargingStation".
 */
public class ChargingStation {

    /**
     * This is the primary key, and its column is declared NOT NULL. It must be set before an
     * insert, and the DAO's getKey and updateKeyAfterInsert both return it.
     */
    private String ID;
    private String address;
    private String city;
    private String destType;
    private Integer ownerType;
    /**
     * The min and max prices are stored independently, and nothing here checks that min is no
     * greater than max.
     */
    private Double chargePriceMin;
    private Double chargePriceMax;
    private Double parkPrice;
    private Integer totalNum;
    private Integer fastPileCount;
    private Integer freeTerminalNum;
    /**
     * The two coordinate pairs are separate fields, and this class never converts one pair into
     * the other.
     */
    private Double latitude;
    private Double longitude;
    private Double bdlatitude;
    private Double bdlongitude;
    private String name;
    private String user;
    private Integer slowPileCount;
    private Integer useState;

    /**
     * Leaves every field null. The DAO's readEntity overload that takes an existing entity can
     * then fill it column by column.
     */
    public ChargingStation() {
    }

    /**
     * Sets only the key and leaves all other fields null.
     */
    public ChargingStation(String ID) {
        this.ID = ID;
    }

    /**
     * The argument order must match the cursor order in ChargingStationDao.readEntity. Several
     * neighbouring parameters share a type, so swapping two of them would still compile but would
     * store the values in the wrong fields.
     */
    public ChargingStation(String ID, String address, String city, String destType, Integer ownerType, Double chargePriceMin, Double chargePriceMax, Double parkPrice, Integer totalNum, Integer fastPileCount, Integer freeTerminalNum, Double latitude, Double longitude, Double bdlatitude, Double bdlongitude, String name, String user, Integer slowPileCount, Integer useState) {
        this.ID = ID;
        this.address = address;
        this.city = city;
        this.destType = destType;
        this.ownerType = ownerType;
        this.chargePriceMin = chargePriceMin;
        this.chargePriceMax = chargePriceMax;
        this.parkPrice = parkPrice;
        this.totalNum = totalNum;
        this.fastPileCount = fastPileCount;
        this.freeTerminalNum = freeTerminalNum;
        this.latitude = latitude;
        this.longitude = longitude;
        this.bdlatitude = bdlatitude;
        this.bdlongitude = bdlongitude;
        this.name = name;
        this.user = user;
        this.slowPileCount = slowPileCount;
        this.useState = useState;
    }

    public String getID() {
        return ID;
    }

    /**
     * getKey reads this field, so changing it on an entity that is already stored makes later DAO
     * updates and deletes target the row with the new ID.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDestType() {
        return destType;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public Double getChargePriceMin() {
        return chargePriceMin;
    }

    public void setChargePriceMin(Double chargePriceMin) {
        this.chargePriceMin = chargePriceMin;
    }

    public Double getChargePriceMax() {
        return chargePriceMax;
    }

    public void setChargePriceMax(Double chargePriceMax) {
        this.chargePriceMax = chargePriceMax;
    }

    public Double getParkPrice() {
        return parkPrice;
    }

    public void setParkPrice(Double parkPrice) {
        this.parkPrice = parkPrice;
    }

    public Integer getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public Integer getFastPileCount() {
        return fastPileCount;
    }

    public void setFastPileCount(Integer fastPileCount) {
        this.fastPileCount = fastPileCount;
    }

    public Integer getFreeTerminalNum() {
        return freeTerminalNum;
    }

    public void setFreeTerminalNum(Integer freeTerminalNum) {
        this.freeTerminalNum = freeTerminalNum;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getBdlatitude() {
        return bdlatitude;
    }

    public void setBdlatitude(Double bdlatitude) {
        this.bdlatitude = bdlatitude;
    }

    public Double getBdlongitude() {
        return bdlongitude;
    }

    public void setBdlongitude(Double bdlongitude) {
        this.bdlongitude = bdlongitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getSlowPileCount() {
        return slowPileCount;
    }

    public void setSlowPileCount(Integer slowPileCount) {
        this.slowPileCount = slowPileCount;
    }

    public Integer getUseState() {
        return useState;
    }

    /**
     * Like the other numeric fields, null here is written as a NULL column rather than as 0.
     */
    public void setUseState(Integer useState) {
        this.useState = useState;
    }

}
