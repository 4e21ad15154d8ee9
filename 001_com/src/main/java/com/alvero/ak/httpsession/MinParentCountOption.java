/*
 * Minimum back-reference option for the highly referenced inspection, built through a qualified
 * super call; checkValue returns an error message for values below 2 and null otherwise.
 */
package com.alvero.ak.httpsession;

import com.alvero.ak.inspections.InspectionPanel;

class MinParentCountOption extends InspectionPanel.NumberOption {

    MinParentCountOption(HighlyReferencedInspection inspection, String input, int input2, String selfListener, String aBuffer) {
        inspection.super(input, input2, selfListener, aBuffer);
    }

    @Override
    protected String checkValue(int value) {
        if (value < 2) {
            return "The value must be 2 or bigger";
        }
        return null;
    }
}
