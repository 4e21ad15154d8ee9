/*
 * Shows part of a primitive array as text in a Swing panel: a range editor picks the elements, a
 * combo box picks the charset, and an ArrayTextDecoder fills a read-only, wrapped text area. The
 * chosen charset is saved in the preference store, so the next panel opens with it. Pressing
 * Update or acting in the range editor first applies the typed range and then decodes again;
 * changing the charset stores it and decodes again. Arrays with no elements, or without recorded
 * values, get no editor at all, and an array of the second kind shows an explanatory label
 * instead.
 */
package com.alvero.ae.inspect;

import com.alvero.allocation.Heap;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TypedComboBox;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ArrayTextPanel extends JPanel {
    @NotNull
    private final StringSetting encodingSetting;
    private final JTextArea textArea;
    private final ElementRangePanel rangeField;
    private TypedComboBox<String> encodingBox;
    private final Heap arrayData;
    private final int objectId;
    private ArrayTextDecoder textDecoder;

    public ArrayTextPanel(@NotNull Heap heap, int i, @NotNull PreferenceStore preferenceStore) {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (preferenceStore == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        super(new GridBagLayout());
        // Only primitive arrays are accepted; anything else fails this check before any component
        // is built.
        Preconditions2.requireTrue(heap.isPrimitiveArray(i));
        // The charset is stored under this key and defaults to the platform charset name when
        // nothing was saved.
        this.encodingSetting = new StringSetting(preferenceStore, "prim-array-text.encoding", Charset.defaultCharset().name());
        this.arrayData = heap;
        this.objectId = i;
        int arrayLength = this.arrayData.getArrayLength(this.objectId, 0);
        // An empty array leaves the panel with no children; the text area, range editor and
        // decoder stay null, and refreshText is never reached.
        if (arrayLength == 0) {
            this.textArea = null;
            this.rangeField = null;
            return;
        } else if (!heap.hasArrayValues(i)) {
            this.textArea = null;
            this.rangeField = null;
            add(new JLabel("Values of this array are not available in the snapshot"),
                    new GridConstraints(0, 0, 1, 1, 1.0d, 0.0d, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 5, 0, 0)));
            return;
        } else {
            // One decoder with a 1048576-byte buffer serves every refresh of this panel, so at
            // most that many elements are shown at once.
            this.textDecoder = new ArrayTextDecoder(heap, 1048576);
        }
        this.textArea = SwingUtils2.createTextArea();
        this.textArea.setEditable(false);
        this.textArea.setLineWrap(true);
        this.rangeField = new ElementRangePanel(arrayLength, ArrayElementLimits.DEFAULT_LIMITS);
        add(this.rangeField, new GridConstraints(0, 1, 1, 1, 1.0d, 0.0d, Anchor.WEST, Fill.HORIZONTAL));
        final JButton jButton = SwingUtils.createPushButton("Update{U}");
        // The button and the range editor share this listener, so both paths apply the typed range
        // before decoding; without applyInput the previous limits would be used.
        final ActionListener updateListener = event1 -> {
            ArrayTextPanel.this.rangeField.applyInput();
            ArrayTextPanel.this.refreshText();
        };
        jButton.addActionListener(updateListener);
        add(jButton, new GridConstraints(5, 1, 1, 1, 1.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
        this.rangeField.addActionListener(updateListener);
        this.rangeField.addActionListener(updateListener);
        GridBuilder encodingRow = new GridBuilder(2);
        this.encodingBox = ArrayTextDecoder.getCharsets();
        encodingRow.add(SwingUtils.createLabelFor("Encoding: {E}", this.encodingBox));
        encodingRow.add(this.encodingBox);
        SwingUtils2.onItemChanged(this.encodingBox, () -> {
            ArrayTextPanel.this.encodingSetting.setValue(ArrayTextPanel.this.encodingBox.getSelected());
            ArrayTextPanel.this.refreshText();
        });

        add(encodingRow.getPanel(), new GridConstraints(0, 2, 6, 1, 1.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(10, 5, 5, 5)));
        JScrollPane jScrollPane = new TitledScrollPane(this.textArea);
        jScrollPane.setPreferredSize(new Dimension(100, 150));
        add(jScrollPane, new GridConstraints(0, 3, 6, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH, new Insets(10, 5, 5, 5)));
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        // Restores the last saved charset before the first decode.
        this.encodingBox.setSelectedItem(this.encodingSetting.getValue());

        refreshText();
    }

    private void refreshText() {
        ArrayElementLimits range = this.rangeField.getLimits();
        // The end index is clamped to the array length: start 900 and count 200 on a 1000-element
        // array give end 1000, so 100 elements are decoded.
        String decodedText = this.textDecoder.decodeText((String) this.encodingBox.getSelectedItem(), this.objectId, range.startIndex, Math.min(range.startIndex + range.elementCount, this.arrayData.getArrayLength(this.objectId, 0)));
        try {
            // A null result from the decoder, returned when the charset cannot be used or the
            // array is not text, is shown as a placeholder instead of empty text.
            this.textArea.setText(Strings.defaultIfNull(decodedText, "<Encoding failed>"));
            this.textArea.getPreferredSize(); // trigger text conversion (may throw runtime exception)
        } catch (Throwable th) {
            this.textArea.setText("<Cannot display text>");
        }
        if (this.textArea.isEditable()) {
            this.textArea.setCaretPosition(0);
        }
        // Scrolling is deferred to the event queue so it runs after the new text has been laid
        // out, leaving the view at the top.
        EventQueue.invokeLater(() -> ArrayTextPanel.this.textArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
    }
}
