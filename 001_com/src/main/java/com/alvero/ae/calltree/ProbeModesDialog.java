/*
 * Shows a popup that edits a private copy of a probe mode map. A two-column table lists each probe
 * name with its mode, and the On, Off and Auto buttons write one mode for every selected row into
 * that copy, then repaint. Rows store only a name and look up their mode in the copy each time
 * they are painted or sorted, so edits show without rebuilding rows. RangeEventsView reads the
 * edited copy through getProbeModes once the dialog is confirmed.
 */
package com.alvero.ae.calltree;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ui.Anchor;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupContent;
import com.alvero.support.UnexpectedValueException;
import com.alvero.api.ProbeActivityMode;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ActionResources;
import com.alvero.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class ProbeModesDialog extends PopupContent {
    @NotNull
    private final com.alvero.ae.tree.ActionGroup<ProbeRow> table;
    /**
     * This is the copy that ModeAction writes to and ProbeRow reads from; both are inner classes
     * sharing it.
     */
    @NotNull
    private final ProbeModeMap probeModes;

    public final class ProbeTableModel extends ElementTreeModel2<ProbeRow> {
        public ProbeTableModel() {
            // The model starts with no rows; newElementArray supplies the real ones from the map.
            super(EMPTY_ROWS);
            // Names sort case-insensitively, so "beta" sorts after "Alpha".
            register(new TreeColumn<>("Name", (ProbeRow x, ProbeRow y) -> x.name.compareToIgnoreCase(y.name), new ElementBuilder<ProbeRow>() {
                @Override
                protected final void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends ProbeRow> context) {
                    setText(context.value.name);
                }
            }));
            // Modes sort by the enum's myValue integer, read live through getMode, and the cell
            // shows getModeLabel.
            register(new TreeColumn<>("Mode", Comparator.comparingInt(ProbeRow -> ProbeRow.getMode().myValue), new ElementBuilder<ProbeRow>() {
                @Override
                protected final void configure(@NotNull com.alvero.ae.tree.ActionContext<? extends ProbeRow> context) {
                    setText(context.value.getModeLabel());
                }
            }, null));
        }

        @NotNull
        protected ProbeRow[] getRowArray() {
            // Builds a fresh row for each name on every call, in getNames order, so the row set
            // always matches the map's keys.
            ArrayList<ProbeRow> rows = new ArrayList<>();
            for (String name : probeModes.getNames()) {
                rows.add(new ProbeRow(name));
            }
            return rows.toArray(new ProbeRow[0]);
        }

        @Override
        @NotNull
        public Object nameOf(@NotNull ProbeRow row) {
            return row.name;
        }

        @Override
        @NotNull
        protected Object[] newElementArray() {
            return getRowArray();
        }
    }

    public ProbeModesDialog(@NotNull ProbeModeMap probeModes) {
        // Copying keeps button edits out of the caller's map, which lets the caller diff its
        // original against getProbeModes.
        this.probeModes = new ProbeModeMap(probeModes);

        table = new TreeTableBuilder<ProbeRow>().from(new ProbeTableModel()).expand().setSelectable(false).build();

        JPanel content = new JPanel(new GridBagLayout());
        add(content, BorderLayout.CENTER);

        content.add(new TableScrollPane(table),
                new GridConstraints(0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 10)));

        // Places the three mode buttons in one vertical bar next to the table.
        content.add(new ButtonBar(new ActionGroup(
                new ModeAction("On", ProbeActivityMode.ON),
                new ModeAction("Off", ProbeActivityMode.OFF),
                new ModeAction("Auto", ProbeActivityMode.AUTO)),
                SwingConstants.VERTICAL),
                new GridConstraints(1, 2, 1, 1, 0, 1, Anchor.NORTH, Fill.NONE));

        setHelpTopic(ActionResources.registerProbes);
    }

    /**
     * Returns the edited copy itself; later edits through the dialog would still show in it.
     */
    @NotNull
    public ProbeModeMap getProbeModes() {return probeModes;}

    /**
     * Applies one fixed mode to all selected rows at once.
     */
    private final class ModeAction extends AppAction {
        private final ProbeActivityMode mode;

        public ModeAction(String title, @NotNull ProbeActivityMode mode) {
            setName(title);
            setFocusable(false);
            this.mode = mode;
        }

        @Override
        public final void prepare(@NotNull ActionContext context) {
            // Disables the button while no ProbeRow is selected.
            setEnabled(!getRows().isEmpty());
        }

        @Override
        public final void perform(@NotNull ActionContext context) {
            for (ProbeRow row : getRows()) {
                probeModes.setMode(row.name, mode);
            }
            // A repaint is required because the model is not told of the change, and rows pick up
            // their new mode only when repainted.
            table.repaint();
        }
    }

    /**
     * Keeps only selected values that are ProbeRow instances and returns an empty list when
     * nothing is selected.
     */
    private ArrayList<ProbeRow> getRows() {
        ArrayList<ProbeRow> rows = new ArrayList<>();
        for (Object value : table.getSelectedValues()) {
            if (value instanceof ProbeRow) {
                rows.add((ProbeRow)value);
            }
        }
        return rows;
    }

    private static final ProbeRow[] EMPTY_ROWS = new ProbeRow[0];

    /**
     * Holds a name only; the mode comes from probeModes on each call, so it never goes stale.
     */
    private final class ProbeRow {
        @NotNull
        public final String name;

        public ProbeRow(@NotNull String name) {
            this.name = name;
        }

        @NotNull
        public ProbeActivityMode getMode() {
            // The name always comes from probeModes.getNames, so this lookup finds it unless the
            // map loses that key.
            return probeModes.getMode(name);
        }

        public String getModeLabel() {
            ProbeActivityMode mode = getMode();
            switch (mode) {
                case ON:
                    return "On";
                case OFF:
                    return "Off";
                case AUTO:
                    return "Auto";
                default:
                    // Reached only for a mode other than ON, OFF or AUTO.
                    throw new UnexpectedValueException(mode);
            }
        }
    }
}
