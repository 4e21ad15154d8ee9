/*
 * Wizard step where the user picks a repository source kind from four square clickable tiles and
 * reads a matching description below them. A click on a tile goes through its mouse listener to
 * selectType, which repaints every tile, records selectedType and shows the description card named
 * after the type. On each skip check the step reselects the type stored in the session. validate
 * copies the chosen type back into the session's url field, and acceptsPage then uses that field
 * to decide which page comes next.
 */
package com.alvero.youmonitor.remote;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MouseAdapter2;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ServerSelectStep implements WizardStep {
    /**
     * Tiles per row in TypeButtonsPanel; the four tiles all fit in one row.
     */
    private static final int COLUMNS = 4;
    /**
     * Space between neighbouring tiles, added only on the top or left side of a tile that is not
     * in the first row or column.
     */
    private static final int GAP = DpiScale.scaleToCellWidth(0.35);
    private final static int TEXT_PADDING = 15;
    private static final int ICON_PADDING = TEXT_PADDING;
    private static final int LABEL_PADDING = TEXT_PADDING;
    /**
     * Space between the icon and the label lines inside a tile.
     */
    private static final int TEXT_GAP = DpiScale.scaleToCellWidth(1.0);

    private static final Font LABEL_FONT = DefaultFonts.getPrimaryFontOrDefault();

    /**
     * Type whose tile is highlighted; it is null until selectType runs, and validate reports an
     * error while it is null.
     */
    @Nullable2 private RepositoryType selectedType;
    /**
     * Filled while TypeButtonsPanel is built, then read to size the tiles and to repaint them on
     * selection.
     */
    private final ArrayList<TypeButton> buttons = new ArrayList<TypeButton>();
    @NotNull private final Gateway iconProvider;
    @NotNull private final JPanel panel;
    @NotNull private final PageSwitcher descriptions;

    /**
     * iconProvider must be set before TypeButtonsPanel is created, because every tile loads its
     * icon from it. The tile panel must also exist before the sizing loops below, which walk the
     * buttons list it fills.
     */
    public ServerSelectStep(@NotNull Gateway iconProvider) {
        this.descriptions = new PageSwitcher();
        this.iconProvider = iconProvider;
        GridBuilder gridBuilder = new GridBuilder(1);
        gridBuilder.addComponent(new TypeButtonsPanel()).anchor(Anchor.NORTH);
        int wh = 0;
        // Takes the largest width or height of any tile. For example, tiles of 120x90 and 100x110
        // give 120, so every tile becomes 120x120.
        for (TypeButton button : buttons) {
            Dimension size = button.panel.getPreferredSize();
            wh = Math.max(size.width, wh);
            wh = Math.max(size.height, wh);
        }
        // all buttons are square
        Dimension buttonSize = new Dimension(wh, wh);
        for (TypeButton button : buttons) {
            button.panel.setPreferredSize(buttonSize);
        }

        // Builds one description card per enum constant, keyed by the constant's name, which
        // selectType uses to show it. Each of the three server types adds a link button that opens
        // its help topic.
        for (RepositoryType type : RepositoryType.values()) {
            RowPanel panel = new RowPanel();
            if (type == RepositoryType.LOCAL_REPOSITORY) {
                panel.addTextLines("Repository on this machine.");
            } else if (type == RepositoryType.BAMBOO) {
                panel.addTextLinesAndBreak("Repository on a Bamboo build server. To work with such repositories")
                    .addTextLines("you need to have ")
                    .addComponent(new ActionButton("YouMonitor plugin for Bamboo", null, event -> {
                        ActionManager.openHelpPage(ActionResources.YouMonitorTopics.bamboo);
                    }))
                    .addTextLines(" installed and configured.");
            } else if (type == RepositoryType.JENKINS) {
                panel.addTextLinesAndBreak("Repository on a Jenkins build server. To work with such repositories")
                    .addTextLines("you need to have ")
                    .addComponent(new ActionButton("Jenkins plugin", null, event -> {
                        ActionManager.openHelpPage(ActionResources.YouMonitorTopics.jenkins);
                    }))
                    .addTextLines(" installed and configured.");
            } else if (type == RepositoryType.TEAMCITY) {
                panel.addTextLinesAndBreak("Repository on a TeamCity build server. To work with such repositories")
                    .addTextLines("you need to have ")
                    .addComponent(new ActionButton("TeamCity plugin", null, event -> {
                        ActionManager.openHelpPage(ActionResources.YouMonitorTopics.teamcity);
                    }))
                    .addTextLines(" installed and configured.");
            }
            descriptions.addCardComponent(type.name(), panel);
        }
        // The description area stretches, and the spacer below takes the leftover height, so the
        // tiles stay at the top.
        gridBuilder.addStretched(descriptions).anchor(Anchor.NORTHWEST).insetTop(DpiScale.scaleToCellWidth(2.0));
        gridBuilder.addVerticalSpacer();
        this.panel = gridBuilder.createPanel();
    }

    private static final boolean SHOW_HINT = false;

    /**
     * Lays tiles in a grid from left to right, wrapping after COLUMNS; the order of the addButton
     * calls sets the tile order.
     */
    private class TypeButtonsPanel extends JPanel {
        int buttonCount = 0;

        public TypeButtonsPanel() {
            super(new GridBagLayout());
            addButton(RepositoryType.BAMBOO);
            addButton(RepositoryType.JENKINS);
            addButton(RepositoryType.TEAMCITY);
            addButton(RepositoryType.LOCAL_REPOSITORY);
        }

        public void addButton(@NotNull RepositoryType type) {
            // The cell comes from the running count. For example, a fifth tile (count 4) would go
            // to row 1, column 0, with a top gap and no left gap.
            final int row = buttonCount / COLUMNS;
            final int column = buttonCount % COLUMNS;
            int inY = row == 0 ? 0 : GAP;
            int inX = column == 0 ? 0 : GAP;

            TypeButton button = new TypeButton(type);
            buttons.add(button);
            final Insets inset = new Insets(inY, inX, 0, 0);
            // Fill.NONE keeps each tile at its preferred size inside its cell, so the square size
            // set later holds.
            add(button.panel, new GridConstraints(column, row, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE, inset));
            buttonCount++;
        }
    }

    /**
     * One tile: the type's icon above its label lines, on a panel whose background and border show
     * the normal, hover or selected state.
     */
    private class TypeButton {
        @NotNull private final RepositoryType type;
        @NotNull final JPanel panel;

        public TypeButton(@NotNull RepositoryType type) {
            this.type = type;
            GridBuilder gb = new GridBuilder(1);
            HiDpiIcon icon = iconProvider.getIcon(type.iconPath);
            gb.addComponent(new JLabel(icon))
                .insetTop(ICON_PADDING).insetLeft(ICON_PADDING).insetRight(ICON_PADDING).anchor(Anchor.CENTER);
            GridBuilder textGB = new GridBuilder(1);
            // Each newline-separated part of the label becomes its own centred line, so
            // "Jenkins\nserver" shows as two lines.
            for (String line : type.label.split("\n")) {
                JLabel label = SwingUtils.createLabel(line);
                label.setFont(LABEL_FONT);
                textGB.addComponent(label).anchor(Anchor.CENTER);
            }
            JPanel textPanel = textGB.createPanel();
            // Transparent, so the tile's background colour, including hover and selected, shows
            // behind the text.
            textPanel.setOpaque(false);
            gb.addComponent(textPanel).insetTop(TEXT_GAP).insetLeft(LABEL_PADDING).insetBottom(TEXT_PADDING).insetRight(TEXT_PADDING)
                .anchor(Anchor.CENTER);
            panel = gb.createPanel();
            panel.setBackground(ThemeColors.framePalette.background);
            panel.setBorder(ThemeColors.framePalette.border);
            TypeButtonMouseListener listener = new TypeButtonMouseListener(this);
            // The same listener handles hover and clicks for the whole tile.
            panel.addMouseListener(listener);
            panel.addMouseMotionListener(listener);
        }
    }

    private class TypeButtonMouseListener extends MouseAdapter2 {
        private final TypeButton button;

        public TypeButtonMouseListener(@NotNull TypeButton button) {
            this.button = button;
        }

        @Override public void mouseEntered(@NotNull MouseEvent e) {
            // don't change color of selected
            if (button.type != selectedType) {
                button.panel.setBackground(ThemeColors.framePalette.hoverBackground);
                button.panel.setBorder(ThemeColors.framePalette.hoverBorder);
            }
        }

        /**
         * On exit, normal colours come back unless the tile is selected, in which case it keeps
         * its selected colours.
         */
        @Override public void mouseExited(@NotNull MouseEvent e) {
            if (button.type != selectedType) {
                button.panel.setBackground(ThemeColors.framePalette.background);
                button.panel.setBorder(ThemeColors.framePalette.border);
            }
        }

        /**
         * A left click selects this tile's type and shows its description.
         */
        @Override public void onLeftClick(@NotNull MouseEvent e) {
            selectType(button.type);
        }
    }

    /**
     * Repaints every tile, giving the new type selected colours and all others normal ones, which
     * also clears any hover colours left on them. The type must not be null, since its name picks
     * the card.
     */
    void selectType(@NotNull RepositoryType newSelectType) {
        for (TypeButton button : buttons) {
            button.panel.setBackground(button.type == newSelectType ?
                ThemeColors.framePalette.selectedBackground : ThemeColors.framePalette.background);
            button.panel.setBorder(button.type == newSelectType ?
                ThemeColors.framePalette.selectedBorder : ThemeColors.framePalette.border);
        }
        selectedType = newSelectType;
        descriptions.showInstantly(selectedType.name());
    }


    @NotNull
    @Override
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Runs from isSkipped. It re-selects the type kept in the session, or Jenkins if there is
     * none, each time the step is checked. It always returns false, so the step is never skipped.
     */
    public boolean selectDefaultType(@NotNull RemoteSession context) {
        selectType(Preconditions2.defaultIfNull(context.url, RepositoryType.JENKINS));
        return false;
    }

    // returns reason to stop (cannot go forward)
    @Nullable2
    public String validate(@NotNull RemoteSession context, @NotNull WizardPanel.Direction direction) {
        if (selectedType == null) {
            return "Please choose repository type";
        }
        // The chosen type is stored in the session, where acceptsPage and later skip checks read
        // it.
        context.url = selectedType;
        return null;
    }

    /**
     * Maps the session's type to the one page class that may follow: local directory, Jenkins,
     * TeamCity (ImportStep) or Bamboo. All four constants are covered, so the exception is reached
     * only when the session holds no type.
     */
    public boolean acceptsPage(@NotNull RemoteSession context, @NotNull WizardStep<RemoteSession> page) {
        if (context.url == RepositoryType.LOCAL_REPOSITORY) {
            return page instanceof LocalRepositoryPage;
        } else if (context.url == RepositoryType.JENKINS) {
            return page instanceof JenkinsRemotePage;
        } else if (context.url == RepositoryType.TEAMCITY) {
            return page instanceof ImportStep;
        } else if (context.url == RepositoryType.BAMBOO) {
            return page instanceof BambooRemotePage;
        } else {
            throw new UnexpectedValueException(context.url);
        }
    }

    /**
     * Asked by the wizard for each candidate page; only the page that matches the session's type
     * is accepted.
     */
    @Override public boolean isNextStep(@NotNull Object wizardData, @NotNull WizardStep page) {
        return acceptsPage((RemoteSession) wizardData, page);
    }

    @Nullable2
    @Override public String validate(@NotNull Object context, @NotNull WizardPanel.Direction dir) {
        return validate((RemoteSession) context, dir);
    }

    @Override public boolean isSkipped(@NotNull Object wizardData) {
        return selectDefaultType((RemoteSession) wizardData);
    }
}
