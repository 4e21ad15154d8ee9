/*
 * Supplies the start and duration columns for event tree rows. Their values depend on a
 * relative-time switch that subclasses define. With relative time on, a row whose parent is a
 * SampleAggregate takes its start and duration from that aggregate. Every other row uses the
 * event's own start time and duration. The same rules feed the sort comparators and both cell
 * renderers, which also leave rows directly under an Event blank while relative time is on.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ElementBuilder;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ui.tree.ElementSpec;
import com.alvero.ui.tree.cells.ValueCell;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;

import java.util.Comparator;

public abstract class ModeAwareColumns<E extends Node2> {

  public static final @NotNull String START_LABEL = "Start";
  public static final @NotNull String START_DESCRIPTION = "Event start time (time passed since the beginning of the very first event)";
  public static final @NotNull String DURATION_LABEL = "Duration";
  public static final @NotNull String DURATION_DESCRIPTION = "Event duration";

  public abstract boolean isTimeRelative();

  /**
   * This returns event.getStartTime() unless relative time is on and the parent is a
   * SampleAggregate.
   */
  long getStartTime(final @NotNull AbstractListModel<E> owner, final @NotNull E event) {
    if (isTimeRelative()) {
      if (owner.getParent(event) instanceof SampleAggregate aggregate) {
        return aggregate.getMinTime(event);
      }
      else {
        return event.getStartTime();
      }
    }
    return event.getStartTime();
  }

  /**
   * Only INCLUSIVE exists. The mode is enforced wherever the event's own duration is used, while
   * the aggregate path returns getTotalTime without checking it.
   */
  long getEndTime(final @NotNull TimeMode mode, final @NotNull AbstractListModel<E> owner, final @NotNull E event) {
    if (isTimeRelative()) {
      if (owner.getParent(event) instanceof SampleAggregate aggregate) {
        return aggregate.getTotalTime(event);
      }
      else {
        Preconditions2.requireEqual(mode, TimeMode.INCLUSIVE);
        return event.getDuration();
      }
    }
    Preconditions2.requireEqual(mode, TimeMode.INCLUSIVE);
    return event.getDuration();
  }

  /**
   * Sorts by the same value the start cell uses, so the order matches what the cells show.
   */
  public Comparator<E> startComparator(final @NotNull AbstractListModel<E> model) {
    return Comparator.comparingLong((node) -> getStartTime(model, node));
  }

  public Comparator<E> endComparator(final @NotNull TimeMode mode, final @NotNull AbstractListModel<E> model) {
    return Comparator.comparingLong((node) -> getEndTime(mode, model, node));
  }

  /**
   * Duration cell: shows the precise duration text and a bar of that duration against total, which
   * is fixed when the renderer is created.
   */
  public @NotNull CellRenderer<E> createAggregator(final @NotNull TimeMode mode,
                                                   final @NotNull AbstractListModel<E> owner,
                                                   final long total) {
    return new ValueCell<E>() {
      @Override
      protected void applyValue(final @NotNull ActionContext<? extends E> context) {
        final long end = endOf(context.value);
        if (end < 0) {
          return;
        }
        valueLabel.setText(TimeLabels.formatDurationPrecise(end));
        percentBar.setValue(end, total());
      }

      // Returns -1 for rows directly under an event, which show no value
      private long endOf(final @NotNull E event) {
        if (isTimeRelative()) {
          if (owner.getParent(event) instanceof Event) {
            return -1;
          }
          return getEndTime(mode, owner, event);
        }
        return getEndTime(mode, owner, event);
      }

      private long total() {
        return total;
      }
    };
  }

  /**
   * Right-aligned start cell that converts the start time through store.toRelativeTime and formats
   * it precisely.
   */
  public @NotNull ElementBuilder<E> createTimeline(final @NotNull BuildInfo store,
                                                   final @NotNull AbstractListModel<E> owner) {
    return new ElementBuilder<E>() {
      {
        setAlignment(ElementSpec.Alignment.RIGHT);
      }

      @Override
      protected void configure(final @NotNull ActionContext<? extends E> context) {
        final long start = startOf(context.value);
        if (start < 0) {
          return;
        }
        // Fails for a start earlier than the store's reference point, because the relative time
        // would be negative.
        long relative = Preconditions2.requireNonNegative(store.toRelativeTime(start));
        setText(TimeLabels.formatDurationPrecise(relative));
      }

      // Returns -1 for rows directly under an event, which show no value
      private long startOf(final @NotNull E event) {
        if (isTimeRelative()) {
          if (owner.getParent(event) instanceof Event) {
            return -1;
          }
          return getStartTime(owner, event);
        }
        else {
          return getStartTime(owner, event);
        }
      }
    };
  }
  }
