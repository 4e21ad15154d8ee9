/*
 * Stacks the section panel with a thin strip along its bottom edge that follows the model's
 * loading state; the panel fills the pane and supplies its preferred size.
 */
package com.alvero.tree.model;

import com.alvero.ak.ag.indicator.PulseIndicator;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

import org.jetbrains.annotations.NotNull;

// Puts the bottom bar on top of the section panel.
public final class SplitOverlayPane extends JLayeredPane {

  @NotNull
  private final SectionPanel<?> content;
  @NotNull
  private final PulseIndicator bottomBar = new PulseIndicator();


  public SplitOverlayPane(@NotNull NodeTree<?> model) {
    content = new SectionPanel<>(model);
    add(content, Integer.valueOf(0));
    // Layer 1 is painted above layer 0, so the bar overlays the panel's bottom rows.
    add(bottomBar, Integer.valueOf(1));
    setupBottomBar();
  }


  @Override
  public Dimension getPreferredSize() {
    return content.getPreferredSize();
  }

  @Override
  public void doLayout() {
    int w = getWidth();
    int h = getHeight();
    // The panel gets the whole area, and the bar takes the bottom borderInset pixels of it.
    content.setBounds(0, 0, w, h);
    int barHeight = ScrollStyles.DEFAULT.borderInset;
    bottomBar.setBounds(0, h - barHeight, w, barHeight);
  }

  private void setupBottomBar() {
    bottomBar.setBackground(ScrollStyles.DEFAULT.thumbFill);
    bottomBar.bind(content.getModel().getLoadingState());
  }
}
