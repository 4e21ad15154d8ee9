/*
 * Wizard step that shows the ways of running builds as clickable square tiles and records the
 * user's choice. EntryGrid creates one EntryButton per IdeOption and registers it in entryButtons,
 * and the constructor then gives all tiles the same size. Each tile's EntryMouseListener changes
 * its colours on hover and calls selectEntry on a left click, which repaints the tiles and
 * remembers the choice. On leaving the step, validate either copies that choice into the
 * BuildMonitorState or returns an error message.
 */
package com.alvero.youmonitor.setup;

import com.alvero.resource.ResourceLoader;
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
import com.alvero.laf.metal.Theme;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IdeChooserStep implements WizardStep {
  private static final int columnCount = 4;
  /**
   * Gap placed above and to the left of each tile that is not in the first row or column.
   */
  private static final int gridGap = Dimens.scaled(0.35);
  /**
   * Insets around the icon; the left value is also used for both sides of the caption panel.
   */
  private static final int labelInsetTop = 15;
  private static final int labelInsetLeft = 15;
  private static final int labelInsetBottom = 15;
  private static final int panelTopInset = Dimens.scaled(1.0);
  private static final Font labelFont = FontDerivation.getDefaultFont();
  private static final boolean debugEnabled = false;

  @NotNull private final JPanel rootPanel;
  /**
   * Filled by EntryGrid.addEntry during construction, then read by the sizing loop and by
   * selectEntry.
   */
  private final @NotNull ArrayList<EntryButton> entryButtons = new ArrayList<EntryButton>();
  /**
   * Null until the first left click, and validateSelection refuses to continue while it is null.
   */
  @Nullable private IdeOption selectedEntry;

  public IdeChooserStep(@NotNull ResourceLoader resourceLoader, @NotNull IconSet icons) {
    rootPanel = new JPanel(new GridBagLayout());
    // Building the grid fills entryButtons, so it must happen before the sizing loop below.
    EntryGrid grid = new EntryGrid(resourceLoader, icons);
    rootPanel.add(grid, new GridConstraints(0, 1, 1, 1, 1.0D, 1.0D, Position.NORTH, Fill.NONE, new Insets(0, 0, 0, 0)));

    // Make all entry buttons the same square size
    int maxCellSize;
    // The square side is the largest width or height of any tile: for preferred sizes 96x120 and
    // 110x100 it is 120, so each tile becomes 120x120.
    maxCellSize = 0;
    for (EntryButton button : entryButtons) {
      Dimension s = button.button.getPreferredSize();
      maxCellSize = Math.max(s.width, maxCellSize);
      maxCellSize = Math.max(s.height, maxCellSize);
    }
    Dimension putButtonDim = new Dimension(maxCellSize, maxCellSize);
    for (EntryButton button : entryButtons) {
      button.button.setPreferredSize(putButtonDim);
    }
  }

  /**
   * Repaints every tile, comparing entries by identity, so only the clicked tile gets the selected
   * look and all others, including one under the mouse, go back to normal.
   */
  void selectEntry(@NotNull IdeOption selectedEntry) {
        for (EntryButton button : this.entryButtons) {
          button.button.setBackground(button.entry == selectedEntry ? Theme.borderPaletteTheme.tileSelectedBackground : Theme.borderPaletteTheme.tileBackground);
          button.button.setBorder(button.entry == selectedEntry ? Theme.borderPaletteTheme.tileSelectedBorder : Theme.borderPaletteTheme.tileBorder);
        }
        this.selectedEntry = selectedEntry;
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return this.rootPanel;
  }

  /**
   * Always false, so isSkipped never skips this step.
   */
  public boolean canAdvance(@NotNull BuildMonitorState buildMonitorState) {
    return false;
  }

  /**
   * Returns a message while nothing is chosen; otherwise it stores the choice in the model's
   * selected field and returns null.
   */
  @Nullable
  public String validateSelection(@NotNull BuildMonitorState m, @NotNull Wizard.Direction direction) {
    if (selectedEntry == null) return "Choose the way how you are running builds";
    m.selected = selectedEntry;
    return null;
  }

  public boolean isRepositoryNext(@NotNull BuildMonitorState buildMonitorState, @NotNull WizardStep<BuildMonitorState> step) {
    return step instanceof RepositorySetupStep;
  }


  /**
   * Tile built as a one-column grid with the icon on top and a caption panel below it, painted at
   * first with the theme's normal tile colours.
   */
  private class EntryButton {
    @NotNull private final IdeOption entry;
        @NotNull final JPanel button;

        public EntryButton(@NotNull IdeOption entry) {
          this.entry = entry;

          GridBuilder gb = new GridBuilder(1);
          gb.add(new JLabel(entry.icon)).insetTop(labelInsetTop).insetLeft(labelInsetLeft).insetBottom(labelInsetBottom).anchor(Position.CENTER);

        GridBuilder gb2 = new GridBuilder(1);
        JLabel l = ComponentUtils.createLabel(entry.label);
        l.setFont(labelFont);
        gb2.add(l).anchor(Position.CENTER);
        JPanel panel = gb2.build();
        // Transparent so that the tile's background, which changes on hover and selection, shows
        // behind the caption.
        panel.setOpaque(false);

        gb.add(panel).insetTop(panelTopInset).insetLeft(labelInsetLeft).insetRight(labelInsetLeft).insetBottom(labelInsetBottom).anchor(Position.CENTER);

          button = gb.build();
          button.setBackground(Theme.borderPaletteTheme.tileBackground);
          button.setBorder(Theme.borderPaletteTheme.tileBorder);

          EntryMouseListener mouseListener = new EntryMouseListener(this);
          button.addMouseListener(mouseListener);
          button.addMouseMotionListener(mouseListener);
        }
    }

    private class EntryMouseListener extends MouseClickAdapter {
        @NotNull private final EntryButton entryButton;

        public EntryMouseListener(@NotNull EntryButton entryButton) {
          this.entryButton = entryButton;
        }

        @Override
        public void mouseEntered(@NotNull MouseEvent e) {
          // The selected tile keeps its selected look, so only unselected tiles show hover
          // colours.
          if (entryButton.entry != selectedEntry) {
            entryButton.button.setBackground(Theme.borderPaletteTheme.tileHoverBackground);
            entryButton.button.setBorder(Theme.borderPaletteTheme.tileHoverBorder);
          }
        }

        @Override
        public void mouseExited(@NotNull MouseEvent e) {
          // Restores the normal look, again leaving the selected tile alone.
          if (entryButton.entry != selectedEntry) {
            entryButton.button.setBackground(Theme.borderPaletteTheme.tileBackground);
            entryButton.button.setBorder(Theme.borderPaletteTheme.tileBorder);
          }
        }

    @Override
    public void onLeftClick(@NotNull MouseEvent e) {
            selectEntry(entryButton.entry);
          }
        }

    /**
     * Panel that lays out the option tiles in the order the constructor adds them.
     */
    private class EntryGrid extends JPanel {
        int entryCount;

        public EntryGrid(@NotNull ResourceLoader resourceLoader, @NotNull IconSet icons) {
          super(new GridBagLayout());
          {
            addEntry(new com.alvero.youmonitor.setup.IdeOption("Eclipse", icons.ideEclipseIcon, new InstructionsWriter(resourceLoader, "/youmonitor/templates/eclipse.html")));
            addEntry(new com.alvero.youmonitor.setup.IdeOption("IntelliJ IDEA", icons.ideIdeaIcon, new InstructionsWriter(resourceLoader, "/youmonitor/templates/idea.html")));
            addEntry(new com.alvero.youmonitor.setup.IdeOption("NetBeans", icons.ideNetbeansIcon, new InstructionsWriter(resourceLoader, "/youmonitor/templates/netbeans.html")));
            addEntry(new com.alvero.youmonitor.setup.IdeOption("Command line", icons.ideTerminalIcon, new InstructionsGenerator(resourceLoader)));
          }
        }

        public void addEntry(@NotNull IdeOption entry) {
          // Four entries per row: when entryCount is 5, the entry goes to row 1, column 1 with
          // gridGap top and left insets, while the first row and first column get zero insets, so
          // gaps appear only between tiles.
          int row = this.entryCount / 4;
          int col = this.entryCount % 4;

          int top = row == 0 ? 0 : gridGap;
          int left = col == 0 ? 0 : gridGap;

          EntryButton entryButton = new EntryButton(entry);
          entryButtons.add(entryButton);
          add(entryButton.button, new GridConstraints(col, row, 1, 1, 1.0D, 1.0D, Position.CENTER, Fill.NONE, new Insets(top, left, 0, 0)));

          ++this.entryCount;
        }
    }

  /**
   * These Object-typed overrides cast the model to BuildMonitorState and delegate, so any other
   * model type makes the cast throw ClassCastException.
   */
  @Override
  public boolean isSkipped(@NotNull Object m) {
    return canAdvance((BuildMonitorState)m);
  }

  @Override
  public boolean isNextStep(@NotNull Object m, @NotNull WizardStep nextStep) {
    return isRepositoryNext((BuildMonitorState)m, nextStep);
  }

  @Override
  @Nullable
  public String validate(@NotNull Object model, @NotNull Wizard.Direction direction) {
    return validateSelection((BuildMonitorState)model, direction);
  }

    }
