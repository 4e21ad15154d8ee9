package com.alvero.ae.inspect;

import com.alvero.allocation.Heap;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils2;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only text presentation of an object that the heap reads as text (the quick info of a string
 * and the like); unlike ArrayTextPanel it has no range or encoding, the whole value is shown.
 */
public final class ObjectTextPanel extends JPanel {
    public ObjectTextPanel(@NotNull Heap heap, int objectIndex) {
        super(new GridBagLayout());
        JTextArea textArea = SwingUtils2.createTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        // A null read is shown as empty text rather than failing.
        textArea.setText(Strings.defaultIfNull(heap.readString(objectIndex, true), ""));
        // Shows the start of a long value rather than its end.
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new TitledScrollPane(textArea);
        // 100x150 is only the preferred size; the weights of 1.0 below let the pane grow with the
        // panel.
        scrollPane.setPreferredSize(new Dimension(100, 150));
        add(scrollPane, new GridConstraints(0, 0, 1, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH, new Insets(10, 5, 5, 5)));
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    }
}
