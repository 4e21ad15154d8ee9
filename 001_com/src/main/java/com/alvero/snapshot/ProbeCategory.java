/*
 * Sorts collected probe nodes into database, web and JNDI lists, indexed by ordinal.
 */
package com.alvero.snapshot;

public enum ProbeCategory {
    DATABASE,
    WEB,
    JNDI
}
