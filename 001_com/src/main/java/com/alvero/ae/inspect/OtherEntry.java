package com.alvero.ae.inspect;

/**
 * Key of a row that stands for the remaining objects of a grouping, outside every named group.
 * ObjectOrderComparator ranks it after the named groups and keeps such rows in their incoming
 * order; it has no members of its own.
 */
public final class OtherEntry {
}
