/*
 * Plain entity for one CITY_RECORD row. Boxed field types let id, name and parent each be null,
 * and CityRecordDao reads and writes a null field as SQL NULL.
 */
package com.evnera.cabs.city;

/**
 * Entity mapped to table "CITY_RECORD".
 */
public class CityRecord {

    /**
     * A null id leaves the key for SQLite to assign on insert.
     */
    private Long id;
    private String name;
    private Integer parent;

    public CityRecord(Long id, String name, Integer parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

}
