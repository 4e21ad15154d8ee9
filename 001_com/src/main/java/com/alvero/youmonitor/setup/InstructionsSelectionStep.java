package com.alvero.youmonitor.setup;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.laf.metal.Theme;
import com.alvero.resource.ResourceOpener;
import com.alvero.ui.Anchor;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.Position;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * First step of {@link MonitorSetupDialog}: the ways of running builds as clickable tiles. Leaving
 * the step forward stores the chosen entry in {@link SetupState#entry}; the repository step comes
 * next.
 */
final class InstructionsSelectionStep implements WizardStep<SetupState> {
  /**
   * With the four entries below, all tiles fit in one row; a fifth would start row 1.
   */
  private static final int COLUMNS = 4;
  private static final int GAP = Dimens.scaled(0.35);
  /**
   * Plain pixels, not scaled like GAP.
   */
  private static final int INSET = 15;

  @NotNull private final JPanel rootPanel = new JPanel(new GridBagLayout());
  @NotNull private final ArrayList<Tile> tiles = new ArrayList<>();
  @Nullable private RepositoryEntry selected;

  InstructionsSelectionStep(@NotNull ResourceOpener resources, @NotNull IconSet icons) {
    JPanel grid = new JPanel(new GridBagLayout());
    addTile(grid, new RepositoryEntry("Eclipse", icons.eclipseIcon, new HtmlInstructions(resources, "/youmonitor/templates/eclipse.html")));
    addTile(grid, new RepositoryEntry("IntelliJ IDEA", icons.ideaIcon, new HtmlInstructions(resources, "/youmonitor/templates/idea.html")));
    addTile(grid, new RepositoryEntry("NetBeans", icons.netbeansIcon, new HtmlInstructions(resources, "/youmonitor/templates/netbeans.html")));
    addTile(grid, new RepositoryEntry("Command line", icons.terminalPngIcon, new ScriptInstructions(resources)));
    // Columns come first, as in addTile: column 0, row 1, anchored north, with weights that take
    // the spare space.
    rootPanel.add(grid, new GridConstraints(0, 1, 1, 1, 1.0D, 1.0D, Position.NORTH, Fill.NONE, new Insets(0, 0, 0, 0)));

    // All tiles get the same square size.
    int size = 0;
    for (Tile tile : tiles) {
      Dimension d = tile.panel.getPreferredSize();
      size = Math.max(size, Math.max(d.width, d.height));
    }
    for (Tile tile : tiles) {
      tile.panel.setPreferredSize(new Dimension(size, size));
    }
  }

  private void addTile(@NotNull JPanel grid, @NotNull RepositoryEntry entry) {
    // The row and column come from the insertion index: index 5 gives row 1, column 1.
    int row = tiles.size() / COLUMNS;
    int col = tiles.size() % COLUMNS;
    Tile tile = new Tile(entry);
    tiles.add(tile);
    // The gap goes only between tiles, never on the outer edge of the first row or column.
    grid.add(tile.panel, new GridConstraints(col, row, 1, 1, 1.0D, 1.0D, Position.CENTER, Fill.NONE,
        new Insets(row == 0 ? 0 : GAP, col == 0 ? 0 : GAP, 0, 0)));
  }

  /**
   * Every tile is repainted unhovered; paint gives the new selection its selected look.
   */
  private void select(@NotNull RepositoryEntry entry) {
    selected = entry;
    for (Tile tile : tiles) {
      tile.paint(false);
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return rootPanel;
  }

  @Override
  public boolean isSkipped(@NotNull SetupState data) {
    // The step is never skipped, so a way of running builds is always chosen.
    return false;
  }

  /**
   * Runs for either direction: with nothing chosen it returns the message, otherwise it writes the
   * choice into data.entry.
   */
  @Override
  public @Nullable String validate(@NotNull SetupState data, @NotNull Wizard.Direction direction) {
    if (selected == null) return "Choose the way how you are running builds";
    data.entry = selected;
    return null;
  }

  @Override
  public boolean isNextStep(@NotNull SetupState data, @NotNull WizardStep<SetupState> step) {
    // Only the repository step may follow this one.
    return step instanceof RepositorySetupStep;
  }

  /** A tile with the icon above the name; a click selects it. */
  private final class Tile extends MouseClickAdapter {
    @NotNull private final RepositoryEntry entry;
    @NotNull private final JPanel panel;

    Tile(@NotNull RepositoryEntry entry) {
      this.entry = entry;
      GridBuilder gb = new GridBuilder(1);
      gb.add(new JLabel(entry.settings)).insetTop(INSET).insetLeft(INSET).insetBottom(INSET).anchor(Anchor.CENTER);
      JLabel label = ComponentUtils.createLabel(entry.repoName);
      label.setFont(FontDerivation.getDefaultFont());
      gb.add(label).insetLeft(INSET).insetRight(INSET).insetBottom(INSET).anchor(Anchor.CENTER);
      panel = gb.build();
      // The selection is still null here, so every tile starts with the plain look.
      paint(false);
      panel.addMouseListener(this);
      panel.addMouseMotionListener(this);
    }

    void paint(boolean hovered) {
      // Compares identity; each tile holds its own entry object, so at most one tile matches.
      boolean isSelected = entry == selected;
      // The selected look wins over hover, which wins over the plain look.
      panel.setBackground(isSelected ? Theme.borderPaletteTheme.tileSelectedBackground
          : hovered ? Theme.borderPaletteTheme.tileHoverBackground : Theme.borderPaletteTheme.tileBackground);
      panel.setBorder(isSelected ? Theme.borderPaletteTheme.tileSelectedBorder
          : hovered ? Theme.borderPaletteTheme.tileHoverBorder : Theme.borderPaletteTheme.tileBorder);
    }

    @Override
    public void mouseEntered(@NotNull MouseEvent e) {
      paint(true);
    }

    @Override
    public void mouseExited(@NotNull MouseEvent e) {
      paint(false);
    }

    @Override
    public void onLeftClick(@NotNull MouseEvent e) {
      select(entry);
    }
  }
}
