/*
 * Holds a list of components, each shown as a card with a styled title label above it, keyed by
 * its index as a decimal string. The items and labels lists stay index-aligned: addTab appends to
 * both, and replaceTab swaps entries in place under the same key. selectedKey records the last
 * card shown, so that replacing that card shows it again.
 */
package com.alvero.columns;

import com.alvero.ui.CardPanel;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.StyledLabel;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ComponentTabs<T extends JComponent> extends CardPanel {

  @NotNull
  private final ArrayList<T>       items  = new ArrayList<>();

  @NotNull
  private final ArrayList<JLabel>  labels = new ArrayList<>();

  @Nullable
  private String                   selectedKey;

  public int count() { return items.size(); }

  public ComponentTabs() {}

  public void addTab(@NotNull final String title, @NotNull final T component) {
    // The size before adding becomes the card key, e.g. the third tab added gets key "2".
    final int itemIndex = items.size();
    items.add(component);

    final StyledLabel titleLabel = new StyledLabel(title);
    labels.add(titleLabel);

    final GridBuilder b = new GridBuilder();
    b.add(titleLabel).insetTop(5).insetLeft(5).insetBottom(5);
    b.addNarrow(component);
    final JPanel panel = b.build();

    addCard3(indexKey(itemIndex), panel);
    // Adding the first tab makes it the shown card and sets selectedKey.
    if (itemIndex == 0) {
      setSelectedIndex(0);
    }
  }

  public void replaceTab(@NotNull final String title,
                         @NotNull final T replacement,
                         final int replaceIndex) {
    if (replaceIndex < 0) com.alvero.util2.Checks.reportFailure();
    if (replaceIndex >= items.size()) com.alvero.util2.Checks.reportFailure();

    // Removes the old component's parent container from this panel before the replacement card is
    // added under the same key.
    remove(items.get(replaceIndex).getParent());
    items.set(replaceIndex, replacement);

    final StyledLabel titleLabel = new StyledLabel(title);
    labels.set(replaceIndex, titleLabel);

    final GridBuilder b = new GridBuilder();
    b.add(titleLabel).insetTop(5).insetLeft(5).insetBottom(5);
    b.addNarrow(replacement);
    final JPanel panel = b.build();

    final String key = indexKey(replaceIndex);
    // A replacement for the selected card is added and shown again. Any other replacement is
    // marked invisible before it is added, so the selected card stays the one shown.
    if (key.equals(selectedKey)) {
      addCard3(key, panel);
      show(selectedKey);
    } else {
      panel.setVisible(false);
      addCard3(key, panel);
    }
  }

  /**
   * Matching is by identity, not equals, and a component not in the list leaves the selection
   * unchanged.
   */
  public void selectComponent(final T component) {
    for(int k=0;k<items.size();k++) {
      final T item = items.get(k);
      if (item == component) {
        setSelectedIndex(k);
        break;
      }
    }
  }

  public T getItem(int k) {
    return items.get(k);
  }

  private void setSelectedIndex(final int index) {
    final String key = indexKey(index);
    show(key);
    selectedKey = key;
  }

  @NotNull
  private static String indexKey(final int index) { return Integer.toString(index); }

  public void setTitleAt(int index, String s) {
    labels.get(index).setText(s);
  }
}
