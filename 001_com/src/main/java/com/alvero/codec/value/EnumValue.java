package com.alvero.codec.value;

/**
 * Marker shared by the enum and flags formatters; it declares no methods.
 */
public interface EnumValue {
}
