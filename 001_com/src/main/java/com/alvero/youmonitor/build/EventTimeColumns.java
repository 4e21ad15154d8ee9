/*
 * Supplies start and duration table columns and matching comparators for events. When a subclass
 * reports adjusted times, an event whose tree parent is an AbstractCounterStats takes its start
 * and duration from that parent. Rows directly under a MeasurableRecord then show blank cells.
 * Otherwise each event's own start time and duration are used.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.ElementTree;
import com.alvero.ui.bar.ValueBarComponent;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.index.Build;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public abstract class EventTimeColumns<E extends EventBase> {

  @NotNull
  public static final String START_LABEL = "Start";
  @NotNull
  public static final String START_DESCRIPTION = "Event start time (time passed since the beginning of the very first event)";
  @NotNull
  public static final String DURATION_LABEL = "Duration";
  @NotNull
  public static final String DURATION_DESCRIPTION = "Event duration";

  /**
   * @return true if an event's times are taken from its parent counter stats,
   *         and rows directly under a record show no times
   */
  public abstract boolean isAdjusted();

  long getStart(@NotNull ElementTree<E> tree, @NotNull E event) {
    if (isAdjusted() && tree.getParent(event) instanceof AbstractCounterStats stats) {
      return stats.getFirstTimeOf(event);
    }
    return event.getStartTime();
  }


  /**
   * Returns a duration, not an end timestamp. Outside the adjusted case only INCLUSIVE is
   * accepted, and it yields the event's own duration.
   */
  long
  getEnd(
      @NotNull final TimeBasis basis,
      @NotNull final ElementTree<E> tree, @NotNull E event) {
    final long $;
    if (isAdjusted() && tree.getParent(event) instanceof AbstractCounterStats stats) {
      $ = stats.getDurationOf(event);
    } else {
      if (basis != TimeBasis.INCLUSIVE)
        Checks.assertionFailed();
      $ = event.getDuration();
    }
    return $;
  }

  public
  Comparator<E>
  byStart(@NotNull final ElementTree<E> tree) {
    return Comparator.comparingLong(event -> getStart(tree, event));
  }

  public
  Comparator<E> byEnd(@NotNull final TimeBasis basis, @NotNull final ElementTree<E> tree) {
    return Comparator.comparingLong(event -> getEnd(basis, tree, event));
  }

  @NotNull
  public
  ColumnDefinition<E>
  createDurationColumn(
      @NotNull final TimeBasis basis,
      @NotNull final ElementTree<E> tree, final long maxValue) {
    // The bar fills relative to the fixed maxValue given by the caller, not relative to the
    // largest value in the column.
    return new ValueBarComponent<E>() {
      @Override
      protected void onBind(@NotNull CellState<? extends E> cell) {
        final long value = computeEnd(cell.value);
        // -1 marks a row that shows no duration, so the label and the bar are left as they are.
        if (value < 0) return;
        valueLabel.setText(ValueFormatter2.formatLongDuration(value));
        percentBar.setValue(value, this.getMaxValue());
      }

      private
      long
      computeEnd(@NotNull E event) {
        if (isAdjusted() && tree.getParent(event) instanceof MeasurableRecord)
          return -1;

        return getEnd(basis, tree, event);
      }

      private long getMaxValue() {
        return maxValue;
      }
    };
  }

  @NotNull
  public
  ColumnHtmlRenderer<E>
  createStartColumn(
      @NotNull final Build build,
      @NotNull final ElementTree<E> tree) {
    return
        new ColumnHtmlRenderer<E>() {
          {
            setAlignment(ColumnDefinition.HorizontalAlignment.RIGHT);
          }

          @Override
          protected void applyConfig(@NotNull CellState<? extends E> cell) {
            final long value = computeStart(cell.value);
            if (value < 0) return;
            // The absolute start becomes an offset from the build's beginning before formatting; a
            // negative offset fails the assertion.
            final long offset = build.toOffset(value);
            if (offset < 0)
              Checks.assertionFailed();
            setText(ValueFormatter2.formatLongDuration(offset));
          }

          private long computeStart(@NotNull E cell) {
            if (isAdjusted() && tree.getParent(cell) instanceof MeasurableRecord) {
              return -1;
            }
            return getStart(tree, cell);
          }
        };
  }
}
