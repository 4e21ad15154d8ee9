package com.alvero.ae.callgraph;

/**
 * The scope of a ValueColumn's value, either AGGREGATE or OWN.
 */
public enum ValueScope {AGGREGATE, OWN}
