package com.alvero.roots.view;

import com.alvero.ui.inspect.RangeEditor;
import com.alvero.ui.PopupContent;

import java.awt.BorderLayout;
import java.util.Objects;

class RangeConfigDialog extends PopupContent {
  final RangeEditor editor;
  final ShowArrayRangeAction action;

  RangeConfigDialog(ShowArrayRangeAction action, RangeEditor editor) {
    this.editor = editor;
    this.action = Objects.requireNonNull(action);

    add(this.editor, BorderLayout.CENTER);
    setFocusComponent(this.editor.getFocusComponent());
  }

  @Override
  public void onOk() {
    editor.commit();
    super.onOk();
  }
}
