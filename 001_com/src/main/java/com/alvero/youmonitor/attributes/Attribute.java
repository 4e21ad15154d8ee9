package com.alvero.youmonitor.attributes;

/**
 * Common interface of all attribute values stored in {@link Attributes}.
 */
public interface Attribute {
}
