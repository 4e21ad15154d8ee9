/*
 * Base class for the tabs shown below the upper table. Each subclass supplies an empty-selection
 * message, an applicability check and a view factory, and the subclasses shown assert the event
 * thread in both. The base holds a settable title, an optional description, help message items and
 * an update flag, with chainable setters for the title and description. perform throws by default
 * and createActionInfo returns null; GcRootPathsTab overrides the latter to supply a label and
 * icon.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.MessageItem;
import com.alvero.ui.context.ActionContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class ViewTab {
  @NotNull
  private String title = "";
  @Nullable2
  private String myDescription;
  /**
   * False unless setSupportsUpdate(true) is called.
   */
  private boolean supportsUpdate;
  @NotNull
  private List<? extends MessageItem> items = List.of();

  protected ViewTab(@NotNull String title) {
    this.title = title;
  }

  public final @NotNull String getTitle() {
    return title;
  }

  public @NotNull ViewTab setTitle(@NotNull String title) {
    this.title = title;
    return this;
  }

  public abstract @NotNull String getEmptyMessage();

  /**
   * Overridable hook, whereas the final getDescription3 always returns the raw stored value.
   */
  public @Nullable2 String getDescriptionText() {
    return getDescription3();
  }

  public final @Nullable2 String getDescription3() {
    return myDescription;
  }

  public final @NotNull ViewTab setDescription(@NotNull String description) {
    myDescription = description;
    return this;
  }

  public @NotNull List<? extends MessageItem> getItems() {
    return items;
  }

  public void setItems(@NotNull List<? extends MessageItem> items) {
    this.items = items;
  }

  public @Guarded abstract boolean isApplicable(@NotNull ActionContext context);

  public @Guarded abstract @NotNull JComponent createView(@NotNull ActionContext context);

  public boolean supportsUpdate() {
    return supportsUpdate;
  }

  public void setSupportsUpdate(boolean supportsUpdate) {
    this.supportsUpdate = supportsUpdate;
  }

  public @Guarded void perform(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Default for tabs that only build views: after the event-thread assertion it always throws,
    // so perform must not be called on tabs that keep this body.
    throw new UnsupportedOperationException();
  }

  public @Nullable2 ActionInfo createActionInfo(@NotNull ActionContext context) {
    return null;
  }

  public @Nullable2 Icon getIcon() {
    return null;
  }

  /**
   * Returns a new list in input order without the BackTracesTab2 and MergedCalleesWithPathTab
   * instances, leaving the input list unchanged; for example, [A, BackTracesTab2, B] yields [A,
   * B].
   */
  public static ArrayList<ViewTab> filterVisible(List<ViewTab> tabs) {
    ArrayList<ViewTab> result = new ArrayList<>();
    for (ViewTab tab : tabs) {
      if (!(tab instanceof BackTracesTab2) && !(tab instanceof MergedCalleesWithPathTab)) result.add(tab);
    }
    return result;
  }

  /**
   * Label and optional icon for a tab's action; GcRootPathsTab supplies "Calculate paths" with the
   * snapshot's icon.
   */
  public interface ActionInfo {
    @NotNull String getLabel();

    @Nullable2 Icon getIcon();
  }
}
