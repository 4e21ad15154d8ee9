package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.MethodInfo;

import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A method-name filter field: every edit notifies the action listeners, and a method matches when
 * its full name (class, method and signature) contains the typed text, ignoring case. An empty box
 * matches every method.
 */
public final class FilterBox extends JTextField {
  public FilterBox() {
    // Insertions and removals both notify listeners; changedUpdate covers attribute changes, which
    // may leave the text unchanged.
    getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        fireActionPerformed();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        fireActionPerformed();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        fireActionPerformed();
      }
    });
  }

  public boolean matches(@NotNull MethodInfo method) {
    // Surrounding spaces are ignored, so a box of only spaces matches everything. Example: " ADD "
    // matches a full name containing "add".
    String pattern = getText().trim();
    return pattern.isEmpty() || method.getFullName().toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
  }
}
