/*
 * Popup that hosts the ElementRangePanel for a ShowArrayRangeAction, focusing the panel's input
 * component.
 */
package com.alvero.roots.view;

import com.alvero.ae.inspect.ElementRangePanel;
import com.alvero.ui.PopupContent;

import java.awt.BorderLayout;
import java.util.Objects;

class RangeConfigDialog extends PopupContent {
  final ElementRangePanel editor;
  final ShowArrayRangeAction action;

  RangeConfigDialog(ShowArrayRangeAction action, ElementRangePanel editor) {
    this.editor = editor;
    this.action = Objects.requireNonNull(action);

    add(this.editor, BorderLayout.CENTER);
    setFocusComponent(this.editor.getInputComponent());
  }

  @Override
  public void onOk() {
    // The input is applied before super.onOk, so the limits the action reads once showModal
    // returns include what was typed.
    editor.applyInput();
    super.onOk();
  }
}
