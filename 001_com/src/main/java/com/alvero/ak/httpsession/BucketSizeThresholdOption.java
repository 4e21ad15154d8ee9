/*
 * Integer option that takes a DictionaryHashCodeInspection as the enclosing instance of the inner
 * NumberOption; checkValue returns an error message below 1, and null to accept.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

class BucketSizeThresholdOption extends InspectionPanel.NumberOption {
  BucketSizeThresholdOption(DictionaryHashCodeInspection inspection, String prefix, int value, String suffix, String key) {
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
