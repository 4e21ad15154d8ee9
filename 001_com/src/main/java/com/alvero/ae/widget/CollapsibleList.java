/*
 * Stacks a vertical column of section components inside a borderless, see-through scroll pane that
 * never scrolls sideways. The sections list is shared with the inner ContentPanel, which lays out
 * its visible entries top to bottom at the full viewport width. setActive records the expanded
 * state and pushes it to every Activatable entry. addSection applies the current state to a
 * newcomer before adding it, so sections added late match the rest. ToggleButton sections also
 * join the navigator group.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.NotNull;
import com.alvero.ae.scroll.TitledScrollPane;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

public final class CollapsibleList
  extends TitledScrollPane
  implements Activatable {

  @NotNull
  private final ArrayList<JComponent> sections;

  @NotNull
  private final ToggleGroup navigator;

  @NotNull
  private final ContentPanel content;

  private boolean expanded;

  public CollapsibleList() {
    this.sections = new ArrayList<>();
    this.navigator = new ToggleGroup();
    this.expanded = false;
    this.content = new ContentPanel();
    setViewportView(content);
    setOpaque(false);
    getViewport().setOpaque(false);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    setBorder(BorderFactory.createEmptyBorder());
  }

  public Dimension getPreferredSize() {
    // An empty list reports 0×0, so it takes no room in its parent's layout until a section or
    // side panel is added.
    if (sections.isEmpty()) {
      return new Dimension(0, 0);
    }
    return super.getPreferredSize();
  }

  public void setActive(boolean active) {
    expanded = active;
    // addSection only accepts Activatable components; a side panel is not one and stays as it is.
    sections.forEach(c -> {
      if (c instanceof Activatable a) a.setActive(active);
    });
  }

  @NotNull
  public ToggleGroup getNavigator() {
    ToggleGroup result = navigator;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /** The group of the view buttons, under the names callers use. */
  @NotNull
  public ToggleGroup getSelectionModel() {
    return getNavigator();
  }

  @NotNull
  public ToggleGroup getGroup() {
    return getNavigator();
  }

  /** A panel (e.g. the view's controls) stacked below the sections; it takes no part in expanding. */
  public void setSidePanel(@NotNull JComponent panel) {
    sections.add(panel);
    content.add(panel);
    content.revalidate();
    content.repaint();
  }

  public <ElementType extends JComponent & Activatable> void addSection(@NotNull ElementType component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The section is synced before it is shown, so one added while the list is expanded never
    // appears collapsed first.
    component.setActive(expanded);
    sections.add(component);
    content.add(component);
    if (component instanceof ToggleButton) {
      navigator.addButton((ToggleButton)component);
    }
    content.revalidate();
    content.repaint();
  }

  private final class ContentPanel
    extends JPanel {

    public ContentPanel() {
      super(null);
      setOpaque(false);
    }

    /**
     * Width is the widest visible entry and height is the sum of their heights; entries of 120×30
     * and 80×20 give 120×50 before insets. Hidden entries add nothing.
     */
    public Dimension getPreferredSize() {
      int width = 0, height = 0;
      for (int i = 0, size = sections.size(); i < size; i++) {
        JComponent c = sections.get(i);
        if (!c.isVisible()) {
          continue;
        }
        Dimension cps = c.getPreferredSize();
        width = Math.max(width, cps.width);
        height += cps.height;
      }
      Insets margins = getInsets();
      width += margins.left + margins.right;
      height += margins.top + margins.bottom;
      return new Dimension(width, height);
    }

    public void doLayout() {
      Insets margins = getInsets();
      int x = margins.left, y = margins.top;
      // Each visible entry is stretched to the inner width but keeps its own preferred height.
      // Entries stack in the order they were added, with no gaps.
      int w = getWidth() - margins.left - margins.right;
      for (int i = 0, size = sections.size(); i < size; i++) {
        JComponent c = sections.get(i);
        if (!c.isVisible()) {
          continue;
        }
        Dimension hps = c.getPreferredSize();
        c.setBounds(x, y, w, hps.height);
        y += hps.height;
      }
    }
  }
}
