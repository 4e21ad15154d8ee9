/*
 * Lays out the heap sampling settings: a hint line, then a labelled interval field followed by a
 * bytes suffix. The field is package-visible so the modes panel can enable it and callers can read
 * its text.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

final class HeapSamplingPanel extends JPanel {

  final JTextField sampleIntervalField = SwingUtils.createTextField(7);

  public HeapSamplingPanel() {
    super(new GridBagLayout());
    // default heap sampling interval, in bytes
    sampleIntervalField.setText(Integer.toString(131072));
    // Right alignment suits the numeric value.
    sampleIntervalField.setHorizontalAlignment(SwingConstants.RIGHT);

    {
      GridConstraints c = new GridConstraints(0, 0, 5, 1, 0.0, 0.0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 10, 0));
      add(ComponentUtils.createLabel("The higher the sampling interval, the lower the profiler overhead."), c);

      c = new GridConstraints(0, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE);
      var intervalLabel = ComponentUtils.createLabelFor("Heap sampling interval: ", sampleIntervalField);
      add(intervalLabel, c);

      c = new GridConstraints(1, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.HORIZONTAL);
      add(sampleIntervalField, c);

      c = new GridConstraints(2, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE);
      add(new JLabel(" bytes"), c);
    }

  }

}
