/*
 * Names database client families, with NONE for plain SQL, web and JNDI tables.
 */
package com.alvero.snapshot;

public enum DatabaseVendor {
    MONGO_DB,
    HBASE,
    CASSANDRA,
    JPA_HIBERNATE,
    JPA_ECLIPSE_LINK,
    JPA_DATA_NUCLEUS,
    JPA_OPEN_JPA,
    NONE
}
