package com.alvero.snapshot.allocation.collections;

/**
 * A collection layout that gives its element count directly and has no element objects to walk
 * (the overhead scanner counts such collections without marking elements).
 */
public interface CompactCollection {
}
