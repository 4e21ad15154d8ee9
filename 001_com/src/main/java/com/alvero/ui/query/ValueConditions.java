package com.alvero.ui.query;

/** Conditions on primitive field values, as the search by field value tests them. */
public final class ValueConditions {
  private ValueConditions() {}

  /**
   * Tests one field value: float and double fields as a double, every other primitive type as its
   * raw bits (filter/ColumnScanner decodes them by the field's type code).
   */
  public interface ValuePredicate {
    /**
     * Receives raw bits of the integral types; float and double fields go to testDecimal instead.
     */
    boolean testIntegral(long value);

    boolean testDecimal(double value);
  }
}
