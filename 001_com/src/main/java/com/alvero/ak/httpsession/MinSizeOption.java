/*
 * Integer option that takes a DictionaryHashCodeInspection as the enclosing NumberOption instance;
 * checkValue returns an error message below 5, and null to accept.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

class MinSizeOption extends InspectionPanel.NumberOption {
  MinSizeOption(DictionaryHashCodeInspection inspection, String prefix, int value, String suffix, String key) {
    inspection.super(prefix, value, suffix, key);
  }

  @Override
  protected String checkValue(int value) {
    if (value < 5) {
      return "The value must be 5 or bigger";
    }
    return null;
  }
}
