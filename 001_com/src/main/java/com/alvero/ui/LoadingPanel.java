/*
 * A panel that shows an animated spinner beside a text label, centred in the available space. The
 * factory method creates the panel, then sets the animation state and the default text. The
 * constructor nests a two-column grid (spinner, a small gap, label) inside a one-column grid
 * anchored to the centre.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Spinner panel
 */
public final class LoadingPanel extends JPanel {
  @NotNull
  public static final String LOADING_TEXT = "Loading...";

  @NotNull
  private final Spinner spinner = new Spinner();

  @NotNull
  private final JLabel label;

  @NotNull
  public static LoadingPanel create(final boolean animation) {
    final LoadingPanel lp = new LoadingPanel();
    // The constructor leaves the label empty and does not set the spinner's animation, so the
    // factory sets both here before returning the panel.
    lp.setSpinning(animation);
    lp.setText(LOADING_TEXT);
    return lp;
  }

  private LoadingPanel() {
    super(new GridBagLayout());
    label = new JLabel();
    final GridBuilder innerBuilder = new GridBuilder(2);
    // The gap of half a scaled unit sits to the right of the spinner and keeps it apart from the
    // label text.
    innerBuilder.cell(spinner).rightGap(DpiScale.scale(0.5));
    innerBuilder.cell(label);

    final GridBuilder builder = new GridBuilder(1);
    builder.cell(innerBuilder.build()).anchor(Anchor.CENTER);

    builder.applyTo(this);
  }

  public void setSpinning(boolean spinning) {
    spinner.setAnimated(spinning);
  }

  public void setText(@NotNull String text) {
    label.setText(text);
  }
}
