/*
 * Lists aggregate kinds, each with a name suffix (empty for SUM); getStatName gives names for MIN
 * and MAX and throws for SUM and CNT.
 */
package com.alvero.graph;

import com.alvero.util2.UnsupportedOsException;

public enum AggregateType {

    SUM(""),
    CNT(".Count"),
    MIN(".Min"),
    MAX(".Max");

    public final String suffix;

    AggregateType(String suffix) {
        this.suffix = suffix;
    }

    public String getStatName() {
        switch (this) {
            case MIN:
                return "Min";
            case MAX:
                return "Max";
            default:
                throw new UnsupportedOsException(this);
        }
    }
}
