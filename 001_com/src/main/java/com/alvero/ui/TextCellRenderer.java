/*
 * Renders JList cells by refilling this Row on every call. The selection and foreground colors
 * come from the List keys in UIManager and are reloaded in updateUI. Subclasses add the content in
 * renderValue. While a cell is selected, appendText swaps each text color for the selection
 * foreground and keeps the font style.
 */
package com.alvero.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

import com.alvero.util2.Checks;

public abstract class TextCellRenderer<T> extends Row implements ListCellRenderer<T> {
  private Color selectedBackground;
  private Color foreground;
  private Color selectedForeground;

  protected TextCellRenderer() {
    setPadding(2, 0, 2, 0);
  }

  @Override
  public void updateUI() {
    super.updateUI();

    selectedBackground = UIManager.getColor("List.selectionBackground");
    if (selectedBackground == null) {
      Checks.assertionFailed();
    }

    foreground = UIManager.getColor("List.foreground");
    if (foreground == null) {
      Checks.assertionFailed();
    }

    selectedForeground = UIManager.getColor("List.selectionForeground");
    if (selectedForeground == null) {
      Checks.assertionFailed();
    }
  }

  @Override
  public final Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    reset();

    // JComboBox passes index -1 when it paints its displayed value, so that area is never drawn as
    // selected.
    selected = isSelected && index >= 0;
    if (selected && index >= 0) {
      setOpaque(true);
      setBackground(selectedBackground);
    }
    else {
      setOpaque(false);
      // A fully transparent color, together with setOpaque(false), lets the list background show
      // through.
      setBackground(new Color(0, 0, 0, 0));
      setForeground(foreground);
    }

    // A null value leaves the cell empty apart from its padding.
    if (value != null) {
      withSpacing(Dimens.SPACING_XS);
      renderValue(value);
    }
    return this;
  }

  protected abstract void renderValue(@NotNull T value);

  @NotNull
  @Override
  public final IconTarget appendText(@NotNull String text, @NotNull Style style) {
    if (selected) {
      super.appendText(text, Style.getStyle(selectedForeground, style.style));
    }
    else {
      super.appendText(text, style);
    }
    return this;
  }
}
