/*
 * Wizard step that shows one clickable tile per repository type in a grid, with a card describing
 * the selected type below it. Clicking a tile calls select, which restyles every tile, records the
 * type and shows the description card named after the type's enum name. Hovering restyles only
 * tiles other than the selected one. isSkipped preloads the selection from config.type (Jenkins
 * when unset), validate copies the selection back into config.type, and isNextStep then accepts
 * only the server or local panel that matches that type.
 */
package com.alvero.youmonitor.repository.wizard;

import com.alvero.actions.HelpAction;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.icon.IconLoader;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ui.ActionButton;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ClickAdapter;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RepositoryTypePanel implements WizardStep<RepositoryConfig> {
  private final static boolean debug = false;

  private static final int ICON_BOTTOM_GAP = 15;
  private static final int LABEL_TOP_GAP = 15;
  private static final int LABEL_BOTTOM_GAP = 15;
  private static final int LABEL_SIDE_GAP = Dimens.scale(1.0);
  private static final int COLUMN_COUNT = 4;
  private static final int GAP = Dimens.scale(0.35);

  private static final Font FONT = FontDerivation.defaultFont();

  @NotNull
  private final IconLoader resources;
  @NotNull
  private final JPanel panel;
  @Nullable
  private RepositoryType selected;
  /**
   * TypeGrid.addTile fills this list in tile order while the panel is built, and both select and
   * the sizing loop walk it.
   */
  private final ArrayList<TypeTile> tiles = new ArrayList<TypeTile>();
  @NotNull
  private final CardPanel descriptions = new CardPanel();

  public RepositoryTypePanel(@NotNull IconLoader resources) {
    this.resources = resources;
    GridBuilder layout = new GridBuilder(1);

    // The TypeGrid must be built before the sizing loop, because its constructor is what fills
    // tiles.
    TypeGrid typeGrid = new TypeGrid();

    layout.add(typeGrid).anchor(Position.NORTH);

    // all tiles become squares with the largest width or height among them
    int w = 0, h = 0;
    for (TypeTile tile: tiles) {
      Dimension pref = tile.view.getPreferredSize();

      // h carries the running maximum of all widths and heights. For tiles of 100x120 then 130x90,
      // h is 120 after the first and 130 after the second, so every tile becomes 130x130.
      w = Math.max(pref.width, h);
      h = Math.max(pref.height, w);
    }
    Dimension dim = new Dimension(h, h);
    for (TypeTile tile: tiles) {
      tile.view.setPreferredSize(dim);
    }

    // One description card is added per enum value under type.name(), the same key select uses to
    // show it. The local card is plain text, while each server card embeds a button that opens
    // that plugin's help topic.
    for (RepositoryType type : RepositoryType.values()) {
      ReportBuilder description = new ReportBuilder();

      if (type == RepositoryType.LOCAL_REPOSITORY) {
        description.appendText("Repository on this machine.");
      } else if (type == RepositoryType.BAMBOO) {
        description
          .appendLine("Repository on a Bamboo build server. To work with such repositories")
          .appendText("you need to have ").append(new ActionButton("YouMonitor plugin for Bamboo", null,
            event -> HelpAction.openHelpTopic(HelpTopics.Page.BAMBOO_PLUGIN)
          )).appendText(" installed and configured.");
      } else if (type == RepositoryType.JENKINS) {
        description
          .appendLine("Repository on a Jenkins build server. To work with such repositories")
          .appendText("you need to have ").append(new ActionButton("Jenkins plugin", null,
            event -> HelpAction.openHelpTopic(HelpTopics.Page.JENKINS_PLUGIN)
          )).appendText(" installed and configured.");
      } else if (type == RepositoryType.TEAMCITY) {
        description
          .appendLine("Repository on a TeamCity build server. To work with such repositories")
          .appendText("you need to have ").append(new ActionButton("TeamCity plugin", null,
            event -> HelpAction.openHelpTopic(HelpTopics.Page.TEAMCITY_PLUGIN)
          )).appendText(" installed and configured.");
      }

      descriptions.add(type.name(), description);
    }

    layout.addCards(descriptions).anchor(Position.NORTHWEST).padTop(Dimens.scale(2.0));
    layout.finish();
    panel = layout.toPanel();
  }

  /**
   * The matching tile gets the selected background and border and every other tile gets the plain
   * ones, which resets any tile selected before.
   */
  void select(@NotNull RepositoryType type) {
    for (TypeTile tile: tiles) {
      tile.view.setBackground(tile.type == type ? Theme.TILE.selectedBackground : Theme.TILE.background);
      tile.view.setBorder(tile.type == type ? Theme.TILE.selectedBorder : Theme.TILE.border);
    }

    selected = type;

    descriptions.show(selected.name());
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull RepositoryConfig config) {
    return load(config);
  }

  /**
   * Returns false so the step is never skipped, and preselects Jenkins when config.type is null.
   */
  public boolean load(@NotNull RepositoryConfig config) {
    select(Objects.requireNonNullElse(config.type, RepositoryType.JENKINS));

    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull RepositoryConfig config, @NotNull Wizard.Direction direction) {
    return checkSelection(config, direction);
  }

  @Override
  public boolean isNextStep(@NotNull RepositoryConfig config, @NotNull WizardStep next) {
    return accepts(config, next);
  }

  /**
   * Maps config.type to the one step class allowed to follow, and a null type falls to the else
   * branch and throws.
   */
  public boolean accepts(@NotNull RepositoryConfig config, @NotNull WizardStep<RepositoryConfig> next) {
    if (config.type == RepositoryType.LOCAL_REPOSITORY) {
      return next instanceof LocalRepositoryPanel;
    } else if (config.type == RepositoryType.JENKINS) {
      return next instanceof JenkinsServerPanel;
    } else if (config.type == RepositoryType.TEAMCITY) {
      return next instanceof TeamCityServerPanel;
    } else if (config.type == RepositoryType.BAMBOO) {
      return next instanceof BambooServerPanel;
    } else {
      throw new UnsupportedOsException(config.type);
    }
  }

  /**
   * The only place that writes config.type. While no tile has been clicked or loaded, it returns a
   * message and leaves the config unchanged.
   */
  @Nullable
  public String checkSelection(@NotNull RepositoryConfig config, @NotNull Wizard.Direction direction) {
    if (selected == null) {
      return "Please choose repository type";
    }
    config.type = selected;
    return null;
  }

  private class TypeGrid extends JPanel {
    int count;

    public TypeGrid() {
      super(new GridBagLayout());

      addTile(RepositoryType.BAMBOO);
      addTile(RepositoryType.JENKINS);
      addTile(RepositoryType.TEAMCITY);
      addTile(RepositoryType.LOCAL_REPOSITORY);
    }

    /**
     * Places tiles row-major in COLUMN_COUNT columns: count 2 gives x=2, y=0, and count 4 would
     * give x=0, y=1. Gaps are added only on the sides facing earlier neighbours, so the first row
     * and column sit flush, and the four tiles here all fall in row 0.
     */
    public void addTile(@NotNull RepositoryType type) {
      int y = count / COLUMN_COUNT;
      int x = count % COLUMN_COUNT;

      int top = y == 0 ? 0 : GAP;
      int left = x == 0 ? 0 : GAP;

      TypeTile tile = new TypeTile(type);
      tiles.add(tile);

      add(tile.view,
              new GridConstraints(
                x, y,
                1, 1,
                1.0, 1.0,
                Position.CENTER, Fill.NONE,
                new Insets(top, left, 0, 0)
              )
      );

      count++;
    }
  }

  private class TypeTile {
    @NotNull
    private final RepositoryType type;
    @NotNull
    final JPanel view;

    /**
     * Builds an icon above a stack of centred labels, one per line of type.label, such as
     * "Jenkins" and "server".
     */
    public TypeTile(@NotNull RepositoryType type) {
      this.type = type;
      GridBuilder layout = new GridBuilder(1);

      ImageSet image = resources.loadIcon(type.iconPath);
      JLabel image_label = new JLabel(image);

      layout.add(image_label).padTop(ICON_BOTTOM_GAP).padBottom(ICON_BOTTOM_GAP).padRight(ICON_BOTTOM_GAP).anchor(Position.CENTER);

      GridBuilder text = new GridBuilder(1);
      for (String line: type.label.split("\n")) {
        JLabel label = ComponentUtils.createLabel(line);
        label.setFont(FONT);

        text.add(label).anchor(Position.CENTER);
      }
      JPanel text_panel = text.toPanel();
      // Non-opaque so that the tile background, which select and hover change, shows through the
      // text.
      text_panel.setOpaque(false);

      layout.add(text_panel).padTop(LABEL_SIDE_GAP).padBottom(ICON_BOTTOM_GAP).padLeft(ICON_BOTTOM_GAP).padRight(ICON_BOTTOM_GAP).anchor(Position.CENTER);

      view = layout.toPanel();

      view.setBackground(Theme.TILE.background);
      view.setBorder(Theme.TILE.border);

      // A single listener receives both mouse and motion events, handling hover and click.
      TileMouseListener listener = new TileMouseListener(this);
      view.addMouseListener(listener);
      view.addMouseMotionListener(listener);
    }
  }

  private class TileMouseListener extends ClickAdapter {
    @NotNull
    private final TypeTile tile;

    public TileMouseListener(@NotNull TypeTile tile) {
      this.tile = tile;
    }

    @Override
    public void mouseEntered(@NotNull MouseEvent e) {
      // The selected tile keeps its selected look, so only other tiles react to hover.
      if (tile.type != selected) {
        tile.view.setBackground(Theme.TILE.hoverBackground);
        tile.view.setBorder(Theme.TILE.hoverBorder);
      }
    }

    @Override
    public void mouseExited(@NotNull MouseEvent e) {
      if (tile.type != selected) {
        tile.view.setBackground(Theme.TILE.background);
        tile.view.setBorder(Theme.TILE.border);
      }
    }

    @Override
    public void onClick(@NotNull MouseEvent e) {
      select(tile.type);
    }
  }
}
