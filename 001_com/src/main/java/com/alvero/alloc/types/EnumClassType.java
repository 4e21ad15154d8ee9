package com.alvero.alloc.types;

/**
 * Marker of the decoders of enum and flag-set classes (EnumNameValue, FlagSetValue), as
 * codec.value.EnumValue marks the enum and flags formatters of the allocation copy; it declares no
 * methods.
 */
public interface EnumClassType {
}
