/*
 * Swing panel that decodes a range of a primitive array from a heap snapshot as text in a chosen
 * charset. The constructor lays out a range table, an Update button, an encoding combo and a
 * scrolling read-only text area, then decodes once. The Update button and the range table both
 * apply the range input and call refreshText. Changing the encoding stores the choice in
 * preferences before decoding again. Empty arrays get none of these controls, and arrays whose
 * values are absent from the snapshot get only a notice label.
 */
package com.alvero.ak.arrayview;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.scroll.PanelWrapper;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

public final class ArrayTextPanel extends JPanel {

  @NotNull private final PreferenceEntry encodingSetting;

  private final JTextArea textArea;
  private final ElementRangePanel table;
  private ItemComboBox<String> encodingChooser;
  private final HeapSnapshot heap;
  private final int objectId;

  private CharReader textEncoder;

  public ArrayTextPanel(@NotNull HeapSnapshot heap, int objectId, @NotNull PreferenceStore prefs) {
    super(new GridBagLayout());
    // Only primitive arrays are accepted; any other object id goes to Checks.fail before any field
    // is set.
    if (!heap.isPrimitiveArray(objectId)) {
      Checks.fail();
    }

    // The stored encoding name defaults to the platform default charset and is restored into the
    // combo at the end of the constructor.
    this.encodingSetting =
        new PreferenceEntry(prefs, "prim-array-text.encoding", Charset.defaultCharset().name());
    this.heap = heap;
    this.objectId = objectId;

    int length = this.heap.getArrayLength(objectId, 0);
    // An empty array leaves the panel blank with a null text area, table and encoder, so
    // refreshText is never reached on this path.
    if (length == 0) {
      textArea = null;
      table = null;
      return;
    }
    // Without stored primitive values only a notice label is shown, and the same null fields
    // apply.
    if (!heap.hasPrimitiveStorage(objectId)) {
      textArea = null;
      table = null;
      add(new JLabel("Values of this array are not available in the snapshot"),
          new GridConstraints(0, 0, 1, 1, 1, 0, Position.NORTHWEST, Fill.NONE, new Insets(0, 5, 0, 0)));
      return;
    }

    // Decoder shared by every refresh; the second argument passed to CharReader is 1024 * 1024.
    textEncoder = new CharReader(heap, 1024 * 1024);

    textArea = SwingUtils.createDefaultTextArea();
    textArea.setEditable(false);
    textArea.setLineWrap(true);

    table = new ElementRangePanel(length, ElementWindow.QUICK_INFO_DEFAULT);
    add(table, new GridConstraints(0, 1, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL));
    JButton updateButton = ComponentUtils.createButton("Update{U}");
    // Applies the range typed into the table before decoding, so the text follows the edited start
    // and count.
    ActionListener updateAction = event -> {
      table.applyInput();
      refreshText();
    };
    updateButton.addActionListener(updateAction);
    add(updateButton, new GridConstraints(5, 1, 1, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));

    table.addActionListener(updateAction);
    table.addActionListener(updateAction);

    GridBuilder chooserPanelBuilder = new GridBuilder(2);
    encodingChooser = CharReader.getCharsetChoices();

    chooserPanelBuilder.add(ComponentUtils.createLabelFor("Encoding: {E}", encodingChooser));
    chooserPanelBuilder.add(encodingChooser);
    SwingUtils.onComboSelectionChanged(encodingChooser, () -> {
      encodingSetting.setValue(encodingChooser.getSelectedValue());
      refreshText();
    });
    add(chooserPanelBuilder.build(),
        new GridConstraints(0, 2, 6, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(10, 5, 5, 5)));

    JScrollPane scrollPane = new PanelWrapper(textArea);
    scrollPane.setPreferredSize(new Dimension(100, 150));
    add(scrollPane, new GridConstraints(0, 3, 6, 1, 1, 1, Position.CENTER, Fill.BOTH, new Insets(10, 5, 5, 5)));

    setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

    // Restores the saved encoding, then decodes the initial range so the text area is filled once
    // construction ends.
    encodingChooser.setSelectedItem(encodingSetting.getValue());
    refreshText();
  }

  /**
   * Decodes from range.start up to an end clamped to the array length: start 900, count 200 and
   * length 1000 give the slice 900 to 1000.
   */
  private void refreshText() {
    final ElementWindow range = table.getRange();
    String encoded = textEncoder.readString((String) encodingChooser.getSelectedItem(), objectId,
        range.start, Math.min(range.start + range.count, heap.getArrayLength(objectId, 0)));

    // A null result from readString shows the placeholder text, and the view is scrolled back to
    // the top.
    SwingUtils.setTextAndScrollTop(textArea, StringUtils.defaultIfNull(encoded, "<Encoding failed>"));
  }
}
