/*
 * Provides the "Detail" tab, which shows a read-only text report about the event selected in a
 * DataView. isApplicable and createComponent share one rule through selectedEvent: the context
 * must carry the build events and the component must be a DataView whose selection is a
 * MeasurableRecord. createComponent writes the event's own description, then the report from
 * buildDetails, into a wrapped, monospace text area inside a panel that fills the available space.
 */
package com.alvero.youmonitor.build;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.DataView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Dimens;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.Checks;
import com.alvero.util2.ReportWriter;
import com.alvero.support.StringUtils;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.p.registry.BuildHooks;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DetailTab extends ViewProvider {
  @NotNull
  private final IconSet context;

  public DetailTab(@NotNull IconSet context) {
    super("Detail");
    this.context = context;
  }

  @Override
  @NotNull
  public String getEmptyMessage() {
    return "No event selected in the upper table";
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Detailed information about the event selected in the upper table";
  }

  @Override
  @NotNull
  public Icon getIcon() {
    // The icon comes from the IconSet supplied at construction.
    ImageSet summaryTabIcon = context.summaryTabIcon;
    return summaryTabIcon;
  }

  @Override
  public boolean isApplicable(@NotNull ActionContext actionContext) {
    // Without build events, createComponent could not resolve offsets or thread names, so the tab
    // is hidden.
    if( !actionContext.has(BuildHooks.buildEvents) ) {
      return false;
    }

    MeasurableRecord selectedEvent = selectedEvent(actionContext);
    return selectedEvent != null;
  }

  @Override
  @NotNull
  public JComponent createComponent(@NotNull ActionContext actionContext) {
    Build _events = actionContext.require(BuildHooks.buildEvents);
    MeasurableRecord event = selectedEvent(actionContext);
    // createComponent expects the same selection that isApplicable checked; a missing event is
    // treated as a failed check.
    if (event == null) {
      Checks.fail();
    }

    JTextArea area = SwingUtils.createTextArea(10, 60);
    area.setLineWrap(true);
    area.setEditable(false);
    SwingUtils.useMonospaceFont(area);

    // Horizontal padding only, so the text does not touch the side edges.
    area.setBorder(BorderFactory.createEmptyBorder(0, Dimens.scaled(1.0), 0, Dimens.scaled(1.0)));
    ReportWriter details = buildDetails(event, _events);
    // Setting the text through this helper scrolls back to the top, so the report opens at its
    // first line.
    SwingUtils.setTextAndScrollTop(area, event.describe()+"\n\n"+details.getText());
    PanelWrapper wrapper = new PanelWrapper(area);
    wrapper.setBorder(BorderFactory.createEmptyBorder());

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(wrapper,
      new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

    return panel;
  }

  @Nullable
  static MeasurableRecord selectedEvent(@NotNull ActionContext actionContext) {
    // Returns null when the context component is not a DataView or the selection is not a
    // MeasurableRecord, such as an empty selection.
    JComponent component = actionContext.getComponent();
    if (!( component instanceof DataView ) ) {
      return null;
    }

    Object selectedItem = ((DataView) component).getSelectedItem();
    if (selectedItem instanceof MeasurableRecord) {
      return (MeasurableRecord) selectedItem;
    }

    return null;
  }

  @NotNull
  private static ReportWriter buildDetails(@NotNull MeasurableRecord event, @NotNull Build _events) {
    ReportWriter author = new ReportWriter();
    author.addBlankLine();
    // Shows the total duration, then the start and end as offsets from the beginning of the build
    // through toOffset.
    author.addText("Duration", ValueFormatter2.formatLongDuration(event.getDuration()) + " ("
      +ValueFormatter2.formatLongDuration(_events.toOffset(event.startTime))
      +" - "
      +ValueFormatter2.formatLongDuration(_events.toOffset(event.endTime))
      +")");
    author.addNumber("PID", event.lookupIndex(_events));
    String threadName = _events.getThreadName(event.getLogId(), event.getIndex());
    // A known thread name is shown with its index and quoted; without a name, the index alone is
    // shown unless it is -1, and otherwise the Thread line is left out.
    if (threadName != null) {
      author.addText("Thread", event.index+" "+StringUtils.quote(threadName));
    } else if (event.index != -1) {
      author.addNumber("Thread", event.index);
    }

    author.addBlankLine();
    // The event adds its own type-specific fields after the common ones.
    event.applyEntry(author);
    // The error section appears only for events with attributes, and the exception trace only when
    // one is recorded.
    if (event.attributes != null) {
      author.addBlankLine();
      author.addText("Error", event.attributes.message);
      if (event.attributes.exception != null) {
        StringBuilder str = new StringBuilder();
        event.attributes.exception.printTo(str);
        author.addText("Exception", str.toString());
      }
    }

    return author;
  }
}
