/*
 * Right-aligned text field whose content is parsed as a number and handed to a LongConsumer.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

import java.util.function.LongConsumer;

import javax.swing.JTextField;

/** Input for numeric parameters */
class NumericInputField extends LabeledTextField {
    public NumericInputField(@NotNull String title) {
        super(title, 7);
        textField.setHorizontalAlignment(JTextField.RIGHT);
    }

    public void applyValue(@NotNull LongConsumer consumer) {
        String periodStr = getInputText();
        // Blank input skips the consumer, so its target keeps whatever value it already had.
        if (!periodStr.isBlank()) {
            Long periodNs = Strings.parseNumber(periodStr);
            // Text that Strings.parseNumber rejects, such as "abc", yields null and aborts with
            // the field's label in the message.
            if (periodNs == null) {
                throw new SnapshotException(label + " is invalid");
            }

            consumer.accept(periodNs);
        }
    }
}
