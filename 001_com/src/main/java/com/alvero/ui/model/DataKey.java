package com.alvero.ui.model;

/**
 * Keys match by instance identity only. The type parameter only types the supplied value.
 */
public class DataKey<@SuppressWarnings("unused") DataType> {
}
