package com.alvero.ae.callgraph;

/**
 * The kind of an Aggregation's value, either AGGREGATE or OWN.
 */
public enum GroupKind {AGGREGATE, OWN}
