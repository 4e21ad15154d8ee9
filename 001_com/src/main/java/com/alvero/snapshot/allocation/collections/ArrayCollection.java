package com.alvero.snapshot.allocation.collections;

/**
 * A collection layout backed by a plain array: its storage is the array itself, so the overhead
 * scanner does not measure it.
 */
public interface ArrayCollection {
}
