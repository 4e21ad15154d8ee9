package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

/**
 * Validates the option that caps how many maps (or dictionaries) are shown; at least one must be
 * shown. The collector also rejects zero or negative values.
 */
class MaxObjectCountOption extends InspectionPanel.NumberOption {

    /**
     * The enclosing inspection instance (hash map distribution or dictionary hash code) is passed in
     * so the inner NumberOption class can be constructed through a qualified super call.
     */
    MaxObjectCountOption(InspectionPanel inspection, String input, int input2, String selfListener, String aBuffer) {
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
