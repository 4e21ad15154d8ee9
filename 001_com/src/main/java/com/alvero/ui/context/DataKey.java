/*
 * Type-tagged marker for context lookups; SupplierList matches keys by identity, never equals.
 */
package com.alvero.ui.context;

public class DataKey<DataType> {
}
