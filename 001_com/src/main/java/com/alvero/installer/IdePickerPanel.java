/*
 * Wizard step that lets the user pick one IDE from the plugins known to a PluginRegistry. Each
 * plugin's IDE becomes a clickable cell showing an icon, name and version range; cells are sorted
 * by display name, laid out in one row and all sized to the same square. Clicking a cell records
 * it in selected and recolors every cell, while hovering recolors only unselected cells. When the
 * wizard shows the step, isSkipped reuses applySelection to highlight a plugin already held in the
 * PluginRef; validate then writes the chosen IDE's plugin back into it. Subclasses decide which
 * step may follow through canNavigateTo.
 */
package com.alvero.installer;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.Anchor;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class IdePickerPanel implements WizardStep<PluginRef> {
  /**
   * Horizontal gap placed before every cell except the first.
   */
  private static final int cellGap = DpiScale.scaleToCellWidth(0.35);
  private static final int padTop = 15;
  private static final int padLeft = 15;
  private static final int padBottom = 15;
  private static final int rowGap = DpiScale.scaleToCellWidth(1.0);
  private static final int zeroGap = DpiScale.scaleToCellWidth(0.0);
  private static final Font titleFont = DefaultFonts.getPrimaryFontOrDefault();
  private static final Font subtitleFont = DefaultFonts.getSecondaryFont();
  private static final String emptyText = "";
  private static final boolean debug = false;
  @NotNull
  private final ServiceComponent context;
  @NotNull
  private final PluginRegistry registry;
  @NotNull
  private final JPanel panel;
  /**
   * Stays null until a cell is clicked or applySelection finds a plugin; validate refuses to
   * continue while it is null.
   */
  @Nullable2
  private IdeType selected;
  @NotNull
  private final ChoiceCell[] cells;

  public IdePickerPanel(@NotNull ServiceComponent context, @NotNull PluginRegistry registry) {
    this.context = context;
    this.registry = registry;

    panel = new JPanel(new GridBagLayout());
    // One cell per plugin, so two plugins with the same IDE would produce two cells.
    cells = Arrays.stream(registry.getPlugins())
        .map(Plugin::getIde)
        .sorted(Comparator.comparing(it -> it.displayName))
        .map(ChoiceCell::new)
        .toArray(ChoiceCell[]::new);

    int cellSize = 0;
    JPanel cellContainerPanel = new JPanel(new GridBagLayout());
    for (int i = 0; i < cells.length; i++) {
      ChoiceCell cell = cells[i];
      // Index i is the first grid coordinate for each cell; only the left inset differs, being
      // zero for the first cell.
      cellContainerPanel.add(cell.cell, new GridConstraints(i, 0, 1, 1, 1.0, 1.0, Anchor.CENTER,
          Fill.NONE, new Insets(0, i == 0 ? 0 : cellGap, 0, 0)));
      Dimension size = cell.cell.getPreferredSize();
      // Takes the largest width or height over all cells; e.g. cells of 120x90 and 100x140 give
      // 140.
      cellSize = Math.max(size.width, cellSize);
      cellSize = Math.max(size.height, cellSize);
    }
    panel.add(cellContainerPanel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTH, Fill.NONE));
    // Applied only after every cell has been measured, so all cells become equal squares (140x140
    // in the example above).
    Dimension size = new Dimension(cellSize, cellSize);
    for (ChoiceCell cell : cells) {
      cell.cell.setPreferredSize(size);
    }
  }

  /**
   * Repaints every cell, not just the clicked one, which also clears hover colors left on other
   * cells; IDEs are compared by reference.
   */
  void select(@NotNull IdeType ide) {
    for (ChoiceCell cell : cells) {
      cell.cell.setBackground(cell.ide == ide
          ? ThemeColors.framePalette.cellSelectedBackground
          : ThemeColors.framePalette.cellBackground);
      cell.cell.setBorder(cell.ide == ide
          ? ThemeColors.framePalette.cellSelectedBorder
          : ThemeColors.framePalette.cellBorder);
    }
    selected = ide;
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull PluginRef object) {
    // Never skips the step; the call is made for its side effect of restoring a previous choice.
    return applySelection(object);
  }

  @Override
  public boolean isNextStep(@NotNull PluginRef object, @NotNull WizardStep<PluginRef> panel) {
    return canNavigateTo(object, panel);
  }

  abstract boolean canNavigateTo(@NotNull PluginRef object, @NotNull WizardStep<PluginRef> panel);

  public boolean applySelection(@NotNull PluginRef object) {
    // Only highlights when the PluginRef already holds a plugin, e.g. when the user returns to
    // this step; always returns false.
    if(object.plugin != null)
    {
      select(object.plugin.getIde());
    }
    return false;
  }

  @Nullable2
  public String validate(@NotNull PluginRef object, @NotNull WizardPanel.Direction direction) {
    // The direction argument is not consulted, so the same check applies either way.
    IdeType ide = selected;
    if (ide == null) {
      return "Please choose the IDE to integrate with";
    }
    // Stores the registry's plugin for the chosen IDE so later steps read it from the shared
    // PluginRef.
    object.plugin = registry.getPlugin(ide);
    return null;
  }

  /**
   * Builds one selectable cell: a one-column grid with the icon above a transparent panel holding
   * the name and version range.
   */
  private class ChoiceCell {
    @NotNull
    private final IdeType ide;

    @NotNull
    final JPanel cell;

    public ChoiceCell(@NotNull IdeType ide) {
      this.ide = ide;
      GridBuilder cellPanelBuilder = new GridBuilder(1);
      // Icon file name comes from the IDE type, loaded at 32x32.
      HiDpiIcon icon = context.getIconLoader().loadIcon("/icons/ide-integration/" + ide.icon, 32, 32);
      cellPanelBuilder.addComponent(new JLabel(icon))
          .insetTop(padTop).insetLeft(padLeft).insetBottom(padBottom)
          .anchor(Anchor.CENTER);

      GridBuilder textPanelBuilder = new GridBuilder(1);
      JLabel label = SwingUtils.createLabel(ide.displayName);
      label.setFont(titleFont);
      textPanelBuilder.addComponent(label).anchor(Anchor.CENTER);
      StyledTextBuilder subtitle = new StyledTextBuilder();
      subtitle.setFont(subtitleFont);
      // String concatenation turns versionRange into text, so a null value would display as
      // "null".
      subtitle.setText("" + ide.versionRange, TextStyle.focusedTab);
      textPanelBuilder.addComponent(subtitle).insetTop(zeroGap).anchor(Anchor.CENTER);

      JPanel textPanel = textPanelBuilder.createPanel();
      textPanel.setOpaque(false);

      cellPanelBuilder.addComponent(textPanel)
          .insetTop(rowGap).insetLeft(padLeft).insetRight(padLeft).insetBottom(padBottom)
          .anchor(Anchor.CENTER);
      cell = cellPanelBuilder.createPanel();

      cell.setBackground(ThemeColors.framePalette.cellBackground);
      cell.setBorder(ThemeColors.framePalette.cellBorder);
      // A single listener handles both mouse and motion events for this cell.
      ChoiceMouseListener listener = new ChoiceMouseListener(this);
      cell.addMouseListener(listener);
      cell.addMouseMotionListener(listener);
    }
  }

  private class ChoiceMouseListener extends MouseAdapter2 {
    @NotNull
    private final ChoiceCell choiceCell;
    final IdePickerPanel outer = IdePickerPanel.this;

    public ChoiceMouseListener(@NotNull ChoiceCell choiceCell) {
      this.choiceCell = choiceCell;
    }

    @Override
    public void mouseEntered(@NotNull MouseEvent e) {
      // The selected cell keeps its selection colors instead of taking hover colors.
      if (choiceCell.ide != outer.selected) {
        choiceCell.cell.setBackground(ThemeColors.framePalette.cellHoverBackground);
        choiceCell.cell.setBorder(ThemeColors.framePalette.cellHoverBorder);
      }
    }

    @Override
    public void mouseExited(@NotNull MouseEvent e) {
      // Restores normal colors only for unselected cells, so leaving the selected cell keeps it
      // highlighted.
      if (choiceCell.ide != outer.selected) {
        choiceCell.cell.setBackground(ThemeColors.framePalette.cellBackground);
        choiceCell.cell.setBorder(ThemeColors.framePalette.cellBorder);
      }
    }

    @Override
    public void onLeftClick(@NotNull MouseEvent e) {
      outer.select(choiceCell.ide);
    }
  }
}
