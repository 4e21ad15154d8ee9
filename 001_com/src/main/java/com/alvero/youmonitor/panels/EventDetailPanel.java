/*
 * Builds the "Detail" view tab for the Event selected in an ActionGroup component. eventOf reads
 * the selection from an ActionContext; isApplicable uses it to decide whether the tab applies, and
 * createView uses it again to build the view. createView combines the event's own description with
 * a TextTable from buildDetails. That table gives timing, process, thread and failure information,
 * with times relative to the build from the build channel. The text goes into a read-only,
 * wrapped, monospaced text area inside a scroll pane.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.channels.ActionIds;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

final class EventDetailPanel extends ViewTab {
  @NotNull private final IconSet iconSource;

  public EventDetailPanel(@NotNull IconSet iconSource) {
    super("Detail");
    setDescription("Detailed information about the event selected in the upper table");
    this.iconSource = iconSource;
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "No event selected in the upper table";
  }

  @Override
  @NotNull
  public Icon getIcon() {
    return iconSource.summaryTabIcon;
  }

  @Override
  @Guarded
  public boolean isApplicable(@NotNull ActionContext context) {
    // Must run on the event thread. The tab applies only when the context has a build channel and
    // its component's selection is an Event.
    Preconditions2.assertOnEventThread();
    return context.has(ActionIds.buildChannel) && eventOf(context) != null;
  }

  @Override
  @Guarded
  @NotNull
  public JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    BuildInfo build = context.require(ActionIds.buildChannel);
    // Relies on isApplicable having passed for the same context; if the selection is not an Event
    // by now, requireNonNull rejects the null.
    Event selectedEvent = Preconditions2.requireNonNull(eventOf(context));
    // Sized to 10 rows by 60 columns before the text is set.
    JTextArea eventPreDescription = SwingUtils2.newSizedTextArea(10, 60);
    eventPreDescription.setLineWrap(true);
    eventPreDescription.setEditable(false);
    SwingUtils2.setMonospaced(eventPreDescription);
    eventPreDescription.setBorder(BorderFactory.createEmptyBorder(0, DpiScale.scaleToCellWidth(1), 0, DpiScale.scaleToCellWidth(1)));    // Add a little horizontal extra padding to this text
    TextTable details = buildDetails(selectedEvent, build);
    String describedEvent = selectedEvent.describe();
    // The text is the event's describe() output, then a blank line, then the formatted details
    // table.
    SwingUtils2.setTextAndScrollTop(eventPreDescription, describedEvent + "\n\n" + details.format());
    TitledScrollPane scrollPane = new TitledScrollPane(eventPreDescription);
    // An empty border removes the scroll pane's own border inside the tab.
    scrollPane.setBorder(BorderFactory.createEmptyBorder());

    JPanel out = new JPanel(new GridBagLayout());
    // Weights of 1 in both directions and Fill.BOTH let the scroll pane take up all of the panel's
    // space.
    out.add(scrollPane, new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
    return out;
  }

  @Nullable
  static Event getSelectedEvent(@NotNull ActionContext context) { return eventOf(context); }

  /**
   * Returns null when the context component is not an ActionGroup, or when its selected value is
   * missing or is not an Event.
   */
  @Nullable
  static Event eventOf(@NotNull ActionContext context) {
    JComponent component = context.getComponent();
    if (!(component instanceof ActionGroup))
      return null;
    Object out = ((ActionGroup) component).getSelectedValue();
    return out instanceof Event ? (Event) out : null;
  }

  @NotNull
  private static TextTable buildDetails(@NotNull Event event, @NotNull BuildInfo buildInfo) {
    TextTable details = new TextTable();
    details.addBlankLine();
    String selectedEventDuration = TimeLabels.formatDurationPrecise(event.getDuration());
    // The row reads as total duration followed by start and end relative to the build, e.g.
    // "<duration> (<start> - <end>)".
    details.add("Duration", selectedEventDuration + " (" + TimeLabels.formatDurationPrecise(buildInfo.toRelativeTime(event.startTime)) + " - " + TimeLabels.formatDurationPrecise(buildInfo.toRelativeTime(event.endTime)) + ")");
    details.addInt("PID", event.lookupByLogId(buildInfo));
    String frameName = buildInfo.getFrameName(event.getLogId(), event.getIndex());
    // With a frame name the row shows the index and that name. Without one, an index of -1 means
    // no thread is known, so no Thread row is added at all.
    if (frameName != null) {
      details.add("Thread", event.index + " " + Strings.toDisplayString(frameName));
    } else if (event.index != -1) {   // Display frame information only if we have it.
      details.addInt("Thread", event.index);
    }
    details.addBlankLine();
    // The event gets the table after a blank separator line.
    event.validateContext(details);
    if (event.failure != null) {
      details.addBlankLine();
      details.add("Error", event.failure.message);
      // An Exception row is added only when the failure carries an exception; its text is built
      // with appendTo into a buffer.
      if (event.failure.exception != null) {
        StringBuilder buffer = new StringBuilder();
        event.failure.exception.appendTo(buffer);
        details.add("Exception", buffer.toString());
      }
    }
    return details;
  }
}
