/*
 * Chooses how JeeRecordCollector derives query text and kind; NONE uses the statement text.
 */
package com.alvero.graph;

public enum RecordSource {
    MONGO_DB,
    HBASE,
    CASSANDRA,
    JPA_HIBERNATE,
    JPA_ECLIPSE_LINK,
    JPA_DATA_NUCLEUS,
    JPA_OPEN_JPA,
    NONE
}
