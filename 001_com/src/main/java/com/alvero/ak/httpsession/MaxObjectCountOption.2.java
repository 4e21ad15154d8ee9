package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

/**
 * Caps the number of dictionaries kept. The collector also rejects zero or negative values.
 */
class MaxObjectCountOption extends InspectionPanel.NumberOption {
  MaxObjectCountOption(DictionaryHashCodeInspection inspection, String prefix, int value, String suffix, String key) {
    inspection.super(prefix, value, suffix, key);
  }

  @Override
  protected String checkValue(int value) {
    if (value < 1) {
      return "The value must be 1 or bigger";
    }
    return null;
  }
}
