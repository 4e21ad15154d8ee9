/*
 * Minimum largest-chunk option for the hash map inspection, built through a qualified super call;
 * checkValue returns an error message for values below 1 and null otherwise.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

class MinMaxChunkSizeOption extends InspectionPanel.NumberOption {

    MinMaxChunkSizeOption(HashMapDistributionInspection inspection, String input, int input2, String selfListener, String aBuffer) {
        inspection.super(input, input2, selfListener, aBuffer);
    }

    @Override
    protected String checkValue(int value) {
        if (value < 1) {
            return "The value must be 1 or bigger";
        }
        return null;
    }
}
