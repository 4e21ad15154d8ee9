/*
 * Component kinds; JeeRecordCollector keeps one record list per constant, indexed by ordinal.
 */
package com.alvero.graph;

public enum ComponentType {
    DATABASE,
    WEB,
    JNDI
}
