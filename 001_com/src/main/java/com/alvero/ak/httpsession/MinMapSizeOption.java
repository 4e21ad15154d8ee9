/*
 * Minimum map size option for the hash map inspection, built through a qualified super call;
 * checkValue returns an error message for values below 5 and null otherwise.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

class MinMapSizeOption extends InspectionPanel.NumberOption {

    MinMapSizeOption(HashMapDistributionInspection inspection, String input, int input2, String selfListener, String aBuffer) {
        inspection.super(input, input2, selfListener, aBuffer);
    }

    @Override
    protected String checkValue(int value) {
        if (value < 5) {
            return "The value must be 5 or bigger";
        }
        return null;
    }
}
