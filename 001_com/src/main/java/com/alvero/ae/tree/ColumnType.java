package com.alvero.ae.tree;

/**
 * What a tree table column shows: TEXT columns sort ascending by default, VALUE columns descending.
 */
public enum ColumnType {
  TEXT, VALUE
}
