/*
 * Row object for the search history table, holding a row id, the searched keywords and the time of
 * the query. The id is null until the row is inserted. Keywords are UNIQUE in the table, so a
 * second insert of the same text violates that constraint.
 */
package com.evnera.cabs.query;

/**
 * Entity mapped to table "QUERY_RECORD".
 */
public class QueryRecord {

    private Long id;
    private String keyWords;
    private java.util.Date queryDate;

    public QueryRecord(Long id, String keyWords, java.util.Date queryDate) {
        this.id = id;
        this.keyWords = keyWords;
        this.queryDate = queryDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public java.util.Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(java.util.Date queryDate) {
        this.queryDate = queryDate;
    }

}
