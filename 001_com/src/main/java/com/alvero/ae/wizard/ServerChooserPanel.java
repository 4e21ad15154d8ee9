/*
 * Wizard step that shows each supported server type as a clickable tile and records the chosen one
 * in the launch target. The constructor fills a four-column TileGrid, whose addTile creates each
 * ServerTile and appends it to the shared tiles list, then gives all tiles one square size. A
 * click goes through TileMouseHandler to selectServer, which restyles every tile and stores the
 * choice in selected; hover styling only touches tiles other than the selected one. validateTarget
 * copies selected into target.serverType, and applyTarget restores a type already present in the
 * target.
 */
package com.alvero.ae.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.appserver.ServerType;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.Anchor;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.svgicons.HiDpiIcon;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class ServerChooserPanel implements LaunchStep {
  /**
   * The constructor adds twelve tiles, which four columns lay out as three rows of four.
   */
  private static final int COLUMN_COUNT = 4;
  private static final int GRID_GAP = DpiScale.scale(0.35);

  private static final int PAD_TOP = DpiScale.scale(1.0);
  private static final int PAD_SIDE = DpiScale.scale(1.0);
  private static final int PAD_BOTTOM = DpiScale.scale(1.0);
  private static final int GAP_TOP = DpiScale.scale(1.0);
  private static final int NONE = 0;

  private static final Font TITLE_FONT = DefaultFonts.titleFont();
  private static final Font SUBTITLE_FONT = DefaultFonts.subtitleFont();
  private static final String EMPTY_TEXT = "";
  private static final boolean DEBUG = false;

  private final @NotNull ServiceComponent app;
  private final @NotNull JPanel panel;
  private final @NotNull ArrayList<ServerTile> tiles = new ArrayList<>();
  /**
   * Null until the user clicks a tile or applyTarget finds a server type in the target;
   * validateTarget refuses to continue while it is null.
   */
  private @Nullable ServerType selected;

  public ServerChooserPanel(@NotNull ServiceComponent app) {
    this.app = app;

    panel = new JPanel(new GridBagLayout());

    TileGrid tileGrid = new TileGrid();
    tileGrid.addTile(ServerType.GLASSFISH, "glassfish.svg");
    tileGrid.addTile(ServerType.JBOSS, "jboss.svg");
    tileGrid.addTile(ServerType.JETTY, "jetty.svg");
    tileGrid.addTile(ServerType.OPEN_LIBERTY, "open_liberty.svg");
    tileGrid.addTile(ServerType.RESIN, "resin.svg");
    tileGrid.addTile(ServerType.TOMCAT, "tomcat.svg");
    tileGrid.addTile(ServerType.TOMEE, "tomee.svg");
    tileGrid.addTile(ServerType.WEBLOGIC, "weblogic.svg");
    tileGrid.addTile(ServerType.WEBSPHERE, "websphere.svg");
    tileGrid.addTile(ServerType.WEBSPHERE_LIBERTY, "websphere_liberty.svg");
    tileGrid.addTile(ServerType.WILDFLY, "wildfly.svg");
    // GENERIC has no image, so ServerTile shows a text label for it instead of loading an icon.
    tileGrid.addTile(ServerType.GENERIC, EMPTY_TEXT);

    panel.add(tileGrid, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.NORTH, Fill.NONE, new Insets(0, 0, 0, 0)));

    /* Make all tiles square and of the same size */
    int maxSize = NONE;
    for (ServerTile tile : tiles) {
      Dimension preferred = tile.panel.getPreferredSize();
      maxSize = Math.max(preferred.width, maxSize);
      maxSize = Math.max(preferred.height, maxSize);
    }

    Dimension tileSize = new Dimension(maxSize, maxSize);
    for (ServerTile tile : tiles) {
      tile.panel.setPreferredSize(tileSize);
    }
  }

  void selectServer(@NotNull ServerType type) {
    for (ServerTile tile : tiles) {
      // Every tile is restyled, so the previously selected tile and any hovered tile go back to
      // normal styling while the new one gets selected styling.
      tile.panel.setBackground(tile.type == type ? ThemeColors.framePalette.selectedBackground : ThemeColors.framePalette.normalBackground);
      tile.panel.setBorder(tile.type == type ? ThemeColors.framePalette.selectedBorder : ThemeColors.framePalette.normalBorder);
    }

    selected = type;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean applyTarget(@NotNull LaunchTarget target) {
    // A target without a server type leaves the current selection, if any, as it is.
    if (target.serverType != null) {
      selectServer(target.serverType);
    }

    return false;
  }

  @Override
  public @Nullable String validateTarget(@NotNull LaunchTarget target, @NotNull WizardPanel.Direction direction) {
    if (selected == null) {
      return "Choose the server to profile";
    }

    // Only here does the choice reach the target; ServerSelectionPage later requires
    // target.serverType.
    target.serverType = selected;
    return null;
  }

  private class ServerTile {
    private final @NotNull ServerType type;
    final @NotNull JPanel panel;

    public ServerTile(@NotNull ServerType type, @NotNull String image) {
      this.type = type;

      GridBuilder imageAndText = new GridBuilder(1);

      if (type == ServerType.GENERIC) {
        JLabel emptyIcon = SwingUtils.createLabel("Other Java\napplication");
        emptyIcon.setFont(TITLE_FONT);
        imageAndText.add(emptyIcon).paddingTop(PAD_TOP).paddingLeft(PAD_SIDE).paddingBottom(PAD_BOTTOM).paddingRight(PAD_SIDE).anchor(Anchor.CENTER);
      } else {
        HiDpiIcon icon = app.getIconLoader().loadIcon("/icons/jee-wizard/" + image, 48);
        imageAndText.add(new JLabel(icon)).paddingTop(PAD_TOP).paddingLeft(PAD_SIDE).paddingRight(PAD_SIDE).anchor(Anchor.CENTER);

        GridBuilder labelAndSubtitle = new GridBuilder(1);

        JLabel label = SwingUtils.createLabel(type.displayName);
        label.setFont(TITLE_FONT);
        labelAndSubtitle.add(label).anchor(Anchor.CENTER);

        StyledTextBuilder subtitle = new StyledTextBuilder();
        subtitle.setFont(SUBTITLE_FONT);
        // The concatenation yields a String whatever type getVersionRange returns.
        subtitle.append(EMPTY_TEXT + type.getVersionRange(true), TextStyle.MUTED);
        labelAndSubtitle.add(subtitle).paddingTop(NONE).anchor(Anchor.CENTER);

        JPanel gridWithoutBorder = labelAndSubtitle.build();
        // Non-opaque so the tile's background, which changes with hover and selection, shows
        // through the title block.
        gridWithoutBorder.setOpaque(false);
        imageAndText.add(gridWithoutBorder).paddingTop(GAP_TOP).paddingLeft(PAD_SIDE).paddingBottom(PAD_BOTTOM).paddingRight(PAD_SIDE).anchor(Anchor.CENTER);
      }

      panel = imageAndText.build();
      panel.setBackground(ThemeColors.framePalette.normalBackground);
      panel.setBorder(ThemeColors.framePalette.normalBorder);

      // One handler is registered for both mouse and mouse-motion events on the tile panel.
      TileMouseHandler mouseListener = new TileMouseHandler(this);
      panel.addMouseListener(mouseListener);
      panel.addMouseMotionListener(mouseListener);
    }
  }

  private class TileMouseHandler extends MouseAdapter2 {
    private final @NotNull ServerTile tile;

    public TileMouseHandler(@NotNull ServerTile tile) {
      this.tile = tile;
    }

    @Override
    public void mouseEntered(@NotNull MouseEvent e) {
      // The selected tile keeps its selected styling while the pointer is over it.
      if (tile.type != selected) {
        tile.panel.setBackground(ThemeColors.framePalette.hoverBackground);
        tile.panel.setBorder(ThemeColors.framePalette.hoverBorder);
      }
    }

    @Override
    public void mouseExited(@NotNull MouseEvent e) {
      // Leaving the selected tile must not reset it to normal styling.
      if (tile.type != selected) {
        tile.panel.setBackground(ThemeColors.framePalette.normalBackground);
        tile.panel.setBorder(ThemeColors.framePalette.normalBorder);
      }
    }

    @Override
    public void onLeftClick(@NotNull MouseEvent e) {
      // selectServer restyles all tiles, so the tile under the pointer shows selected rather than
      // hover styling.
      selectServer(tile.type);
    }
  }

  private class TileGrid extends JPanel {
    /**
     * Number of tiles added so far; it sets the grid position of the next tile.
     */
    int count;

    public TileGrid() {
      super(new GridBagLayout());
    }

    /* Add images to a grid like with GridBuilder but with grid gaps between images */
    public void addTile(@NotNull ServerType type, @NotNull String image) {
      // Row-major placement: the sixth tile (count 5) goes to row 1, column 1, with a GRID_GAP
      // inset on top and left. Tiles in the first row or column get no gap on that side, so gaps
      // appear only between tiles.
      int row = count / COLUMN_COUNT;
      int col = count % COLUMN_COUNT;

      int gapTop = (row == 0) ? NONE : GRID_GAP;
      int gapSide = (col == 0) ? NONE : GRID_GAP;

      ServerTile tile = new ServerTile(type, image);
      tiles.add(tile);

      add(tile.panel, new GridConstraints(col, row, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE, new Insets(gapTop, gapSide, 0, 0)));
      count++;
    }
  }
}
