/*
 * Five constants, each a way a value may be displayed or hidden.
 */
package com.alvero.ui;

public enum ValueDisplayMode {
  VALUE_AS_IS,
  MS_TO_SEC_0,
  MS_TO_SEC_000,
  DIVIDE_BY_10_0,
  HIDE_VALUE,
}
