/*
 * Dialog that edits a working copy of a probe configuration. A two-column table lists probe names
 * and modes, and vertical On, Off and Auto buttons set the mode of every selected row. Rows are
 * rebuilt from the copy's probe names, and each row reads its mode from the copy when asked, so a
 * repaint after a button press shows the new modes. getProbes hands back the edited copy, which
 * the caller can compare with the config it passed in.
 */
package com.alvero.columns;

import com.alvero.ak.action.ButtonBar;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ActionKind;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.api.ProbeActivityMode;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

final class ProbeDialog extends DialogPanel {

  public ProbeDialog(@NotNull ProbeConfig initialProbes) {
    // Editing a copy leaves the caller's config unchanged, so it can still serve as the baseline
    // for ProbeConfig.diff.
    probes = new ProbeConfig(initialProbes);

    table = new ViewBuilder<ProbeRow>()
      .withSource(new ProbeTable())
      .withResizable()
      .withAutoHeight(false)
      .build();

    JPanel content = new JPanel(new GridBagLayout());
    add(content, BorderLayout.CENTER);

    content.add(new TableScrollPane(table),
      new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 0, 10)));

    ActionGroup actions = new ActionGroup(
      new ModeAction("On", ProbeActivityMode.ON),
      new ModeAction("Off", ProbeActivityMode.OFF),
      new ModeAction("Auto", ProbeActivityMode.AUTO));

    // The mode buttons sit in a vertical bar beside the table, each acting on the current
    // selection.
    ButtonBar buttons = new ButtonBar(actions, SwingConstants.VERTICAL);
    content.add(buttons, new GridConstraints(1, 2, 1, 1, 0.0, 1.0, Position.NORTH, Fill.NONE));

    setHelpTopic(ActionKind.REGISTER_PROBES);
  }

  @NotNull
  public ProbeConfig getProbes() {
    // Returns the live working copy, including edits made after it was fetched.
    return probes;
  }

  private ArrayList<ProbeRow> getSelectedRows() {
    ArrayList<ProbeRow> rows = new ArrayList<>();
    // Selected items that are not probe rows are skipped.
    for (Object item : table.getSelectedItems()) {
      if (item instanceof ProbeRow) {
        rows.add((ProbeRow) item);
      }
    }
    return rows;
  }

  public final class ProbeTable extends ObservedTree {

    public ProbeTable() {
      // Starts empty; the actual rows come from getItems, which rebuilds them from the probe
      // names.
      super(EMPTY_ROWS);
      register(new Column<>(
        "Name",
        (row1, row2) -> row1.name.compareToIgnoreCase(row2.name),
        new ColumnHtmlRenderer<ProbeRow>() {

          @Override
          protected final void applyConfig(@NotNull CellState<? extends ProbeRow> cell) {
            appendText(cell.value.name);
          }
        }
      ));

      register(new Column<ProbeRow>(
        "Mode",
        Comparator.comparingInt(row -> row.getMode().myValue),
        new ColumnHtmlRenderer<ProbeRow>() {

          @Override
          protected final void applyConfig(@NotNull CellState<? extends ProbeRow> cell) {
            appendText(cell.value.getModeLabel());
          }
        },
        null
      ));
    }

    @NotNull
    protected ProbeRow[] buildRows() {
      ArrayList<ProbeRow> list = new ArrayList<>();
      for (String name : probes.getProbeNames()) {
        list.add(new ProbeRow(name));
      }
      return list.toArray(EMPTY_ROWS);
    }

    @NotNull
    public Object getRowName(@NotNull ProbeRow item) {
      return item.name;
    }

    @NotNull
    @Override
    public Object getItemName(@NotNull Object item) {
      return getRowName((ProbeRow) item);
    }

    @NotNull
    @Override
    protected Object[] getItems() {
      // Every call builds a new set of row objects from the current probe names.
      return buildRows();
    }
  }

  private final class ModeAction extends MenuAction {
    private final ProbeActivityMode mode;

    public ModeAction(String name, @NotNull ProbeActivityMode mode) {
      setText(name);
      setFocusable(false);
      this.mode = mode;
    }

    @Override
    public final void performAction(@NotNull ActionContext context) {
      // Writes the chosen mode into the working copy for each selected row; the repaint makes the
      // Mode column read the new values.
      for (ProbeRow row : getSelectedRows()) {
        probes.setMode(row.name, mode);
      }
      table.repaint();
    }

    @Override
    public final void beforeAction(@NotNull ActionContext context) {
      // Enabled only while at least one probe row is selected.
      setEnabled(!getSelectedRows().isEmpty());
    }
  }

  @NotNull
  private final DataView<ProbeRow> table;

  @NotNull
  private final ProbeConfig probes;

  private static final ProbeRow[] EMPTY_ROWS = new ProbeRow[0];
  
  private final class ProbeRow {
    @NotNull
    public final String name;

    public ProbeRow(@NotNull String name) {
      this.name = name;
    }

    @NotNull
    public ProbeActivityMode getMode() {
      // Mode is read from the working copy each time, so rows never hold a stale value.
      return probes.getMode(name);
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
      }
      // Reached only for a mode other than ON, OFF or AUTO, which throws instead of returning a
      // label.
      throw new UnsupportedOsException(mode);
    }
  }

}
