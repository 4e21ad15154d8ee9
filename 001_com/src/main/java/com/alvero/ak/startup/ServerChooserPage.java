/*
 * Shows a four-column grid of clickable tiles, one per server type plus a tile for any other Java
 * application, and records which type the user picks. The constructor builds the tiles through
 * ServerGrid, which appends each ServerTile to the shared tiles list, then gives every tile the
 * same square size. selectedType is the shared selection: selectType repaints all tiles and sets
 * it, the mouse handler reads it so hover never overrides the selected look, and validate copies
 * it into state.profile. loadFrom preselects state.profile when it is already set, and the page is
 * never skipped.
 */
package com.alvero.ak.startup;

import com.alvero.appserver.ServerType;
import com.alvero.di.JeeContext;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;
import com.alvero.ui.icon.ImageSet;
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

import static com.alvero.appserver.ServerType.GENERIC;
import static com.alvero.appserver.ServerType.GLASSFISH;
import static com.alvero.appserver.ServerType.JBOSS;
import static com.alvero.appserver.ServerType.JETTY;
import static com.alvero.appserver.ServerType.OPEN_LIBERTY;
import static com.alvero.appserver.ServerType.RESIN;
import static com.alvero.appserver.ServerType.TOMCAT;
import static com.alvero.appserver.ServerType.TOMEE;
import static com.alvero.appserver.ServerType.WEBLOGIC;
import static com.alvero.appserver.ServerType.WEBSPHERE;
import static com.alvero.appserver.ServerType.WEBSPHERE_LIBERTY;
import static com.alvero.appserver.ServerType.WILDFLY;
import static com.alvero.ui.Fill.NONE;
import static com.alvero.ui.Position.CENTER;
import static com.alvero.ui.Position.NORTH;

abstract class ServerChooserPage implements WizardStep<JeeWizardState> {

    /**
     * Tiles fill rows left to right, four per row; the twelve tiles added in the constructor make
     * three full rows.
     */
    private static final int columnCount = 4;
    /**
     * This gap goes above every row except the first and to the left of every column except the
     * first, so the grid has no outer margin.
     */
    private static final int cellGap = Dimens.scaled(0.35);
    private static final int iconInset = Dimens.scaled(1.);
    private static final int textInset = Dimens.scaled(1.);
    private static final int edgeInset = Dimens.scaled(1.);
    private static final int captionInset = Dimens.scaled(1.);

    /**
     * Zero serves as the first row and column index, the starting tile count, and the subtitle's
     * top inset.
     */
    private static final int NULL_COL = 0;

    private static final Font titleFont = FontDerivation.getDefaultFont();
    private static final Font subtitleFont = FontDerivation.getSecondaryFont();

    private static final String NULL_DESC = "";

    private static final boolean NULL_TIP = false;

    @NotNull
    private final JeeContext context;

    @NotNull
    private final ArrayList<ServerTile> tiles = new ArrayList<>();

    /**
     * Null until a tile is clicked or loadFrom preselects a type; validate refuses to continue
     * while it is null.
     */
    @Nullable
    private ServerType selectedType;

    @NotNull
    private final JPanel panel;

    public ServerChooserPage(@NotNull JeeContext context) {
        this.context = context;
        panel = new JPanel(new GridBagLayout());
        {
            ServerGrid grid = new ServerGrid();
            grid.addTile(GLASSFISH, "glassfish");
            grid.addTile(JBOSS, "jboss");
            grid.addTile(JETTY, "jetty");
            grid.addTile(OPEN_LIBERTY, "open_liberty");
            grid.addTile(RESIN, "resin");
            grid.addTile(TOMCAT, "tomcat");
            grid.addTile(TOMEE, "tomee");
            grid.addTile(WEBLOGIC, "weblogic");
            grid.addTile(WEBSPHERE, "websphere");
            grid.addTile(WEBSPHERE_LIBERTY, "websphere_liberty");
            grid.addTile(WILDFLY, "wildfly");
            // GENERIC gets an empty icon name because ServerTile shows a text label for it and
            // never loads an icon.
            grid.addTile(GENERIC, "");

            panel.add(grid, new GridConstraints(
                    0, 1, 1, 1, 1, 1,
                    NORTH, NONE,
                    new Insets(0, 0, 0, 0)
            ));
        }

        // make all tiles square and of the same size
        int tileSide = 0;
        // The side is the largest width or height of any tile, e.g. tiles of 120x90 and 100x130
        // give 130; this must run after every addTile call, since that is what fills the list.
        for (ServerTile tile : tiles) {
            Dimension preferredSize = tile.panel.getPreferredSize();
            tileSide = Math.max(preferredSize.width, tileSide);
            tileSide = Math.max(preferredSize.height, tileSide);
        }

        Dimension length = new Dimension(tileSide, tileSide);
        for (ServerTile tile : tiles) {
            tile.panel.setPreferredSize(length);
        }
    }

    void selectType(@NotNull ServerType profileType) {
        for (ServerTile tile : tiles) {
            // Every tile is repainted, so the previously selected tile drops its highlight and any
            // hover colors are replaced too.
            tile.panel.setBackground(tile.type == profileType ? Theme.borderPaletteTheme.selectedBackground : Theme.borderPaletteTheme.normalBackground);
            tile.panel.setBorder(tile.type == profileType ? Theme.borderPaletteTheme.selectedBorder : Theme.borderPaletteTheme.normalBorder);
        }

        // The hover handler compares against this field, so it must match the tile just painted as
        // selected.
        selectedType = profileType;
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean shouldSkip(@NotNull JeeWizardState state) {
        return loadFrom(state);
    }

    public boolean loadFrom(@NotNull JeeWizardState state) {
        // Keeps the earlier choice highlighted when the user comes back to this page; with no
        // profile the tiles keep their current look.
        if (state.profile != null) {
            selectType(state.profile);
        }
        return false;
    }

    @Nullable
    @Override
    public String validate(@NotNull JeeWizardState state, @NotNull Wizard.Direction direction) {
        if (selectedType == null) {
            return "Choose the server to profile";
        }
        // The chosen type is written to the state, where the server type step later reads it to
        // pick its card and generator.
        state.profile = selectedType;
        return null;
    }

    private class TileMouseHandler extends MouseClickAdapter {
        @NotNull
        private final ServerTile tile;

        public TileMouseHandler(@NotNull ServerTile tile) {
            this.tile = tile;
        }

        @Override
        public void mouseEntered(@NotNull MouseEvent e) {
            // The selected tile keeps its selected colors while hovered; only other tiles switch
            // between hover and normal colors.
            if (tile.type != selectedType) {
                tile.panel.setBackground(Theme.borderPaletteTheme.hoverBackground);
                tile.panel.setBorder(Theme.borderPaletteTheme.hoverBorder);
            }
        }

        @Override
        public void mouseExited(@NotNull MouseEvent e) {
            if (tile.type != selectedType) {
                tile.panel.setBackground(Theme.borderPaletteTheme.normalBackground);
                tile.panel.setBorder(Theme.borderPaletteTheme.normalBorder);
            }
        }

        @Override
        public void onLeftClick(@NotNull MouseEvent e) {
            // A click goes through selectType, which both repaints and records the type, so the
            // next hover sees the new selection.
            selectType(tile.type);
        }
    }

    private class ServerGrid extends JPanel {

        int count = NULL_COL;

        public ServerGrid() {
            super(new GridBagLayout());
        }

        /**
         * The position comes from the running count, e.g. the sixth tile (count 5) lands at gridY
         * 5/4 = 1 and gridX 5%4 = 1, so it gets both a top and a left gap.
         */
        public void addTile(@NotNull ServerType assSrvP, @NotNull String iconName) {
            int gridY = count / columnCount;
            int gridX = count % columnCount;

            // Top inset is zero in the first row and cellGap below it; the left inset follows the
            // same rule for columns.
            int intraClassAvailableTime = gridY == NULL_COL ? 0 : cellGap;
            int indentWidth = gridX == NULL_COL ? 0 : cellGap;

            ServerTile tile = new ServerTile(assSrvP, iconName);
            tiles.add(tile);

            add(tile.panel, new GridConstraints(
                    gridX, gridY, 1, 1, 1, 1,
                    CENTER, NONE,
                    new Insets(intraClassAvailableTime, indentWidth, 0, 0)
            ));

            count++;
        }
    }

    private class ServerTile {
        @NotNull
        private final ServerType type;


        @NotNull
        final JPanel panel;

        public ServerTile(@NotNull ServerType assSrvP, @NotNull String iconName) {
            type = assSrvP;
            GridBuilder grid = new GridBuilder(1);
            // The generic tile shows a two-line text label instead of an icon with title and
            // version, and takes the bottom edge inset directly.
            if (assSrvP == GENERIC) {
                JLabel label = ComponentUtils.createLabel("Other Java\napplication");
                label.setFont(titleFont);
                grid.add(label)
                        .insetTop(iconInset).insetLeft(textInset).insetBottom(edgeInset).insetRight(textInset)
                        .anchor(CENTER);
            } else {
                // The icon path is built from the name, e.g. "tomcat" becomes
                // "/icons/jee-wizard/tomcat.png".
                ImageSet imageSet = context.getEnvironment().loadIcon("/icons/jee-wizard/" + iconName + ".png");
                grid.add(new JLabel(imageSet))
                        .insetTop(iconInset).insetLeft(textInset).insetRight(textInset)
                        .anchor(CENTER);
                {
                    GridBuilder titles = new GridBuilder(1);
                    {
                        JLabel titleLabel = ComponentUtils.createLabel(assSrvP.displayName);
                        titleLabel.setFont(titleFont);
                        titles.add(titleLabel).anchor(CENTER);
                    }
                    {
                        Row subtitle = new Row();
                        subtitle.setFont(subtitleFont);
                        // Appending "" turns the version range into a string for the muted
                        // subtitle line.
                        subtitle.append(assSrvP.getVersionRange(true) + "", Style.MUTED_TEXT);
                        titles.add(subtitle).insetTop(NULL_COL).anchor(CENTER);
                    }

                    JPanel ths = titles.build();
                    // A transparent caption panel lets the tile's background show through, which
                    // matters because selection and hover recolor that background.
                    ths.setOpaque(false);
                    grid.add(ths)
                            .insetTop(captionInset).insetLeft(textInset).insetBottom(edgeInset).insetRight(textInset)
                            .anchor(CENTER);
                }
            }
            panel = grid.build();

            panel.setBackground(Theme.borderPaletteTheme.normalBackground);
            panel.setBorder(Theme.borderPaletteTheme.normalBorder);
            // One handler serves as both mouse listener and motion listener for the tile panel.
            TileMouseHandler ths = new TileMouseHandler(this);
            panel.addMouseListener(ths);
            panel.addMouseMotionListener(ths);
        }
    }
}
