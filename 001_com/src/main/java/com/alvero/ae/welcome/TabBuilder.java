/*
 * Fluent builder that collects a view supplier, title, icon and two flags, then places the view in
 * a ClosableTabPane. build creates a new view on every call, adding it through addClosableTab
 * unless replaceExisting was turned off. It can also carry the inner TabPanel selection over from
 * the currently selected view. showIn first looks for a tab with the same title and builds only
 * when none exists. Most setters are aliases that forward to a single implementation.
 */
package com.alvero.ae.welcome;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TabPanel;

import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class TabBuilder<ViewType extends JComponent> {
  @Nullable
  private Supplier<ViewType> viewSupplier;
  @Nullable
  private Icon icon;
  /**
   * Empty by default, so showIn without a title matches a tab whose title is the empty string.
   */
  @NotNull
  private String title = "";

  private boolean keepSelection;
  /**
   * True by default; false makes build use addTab instead of addClosableTab.
   */
  private boolean replaceExisting = true;

  @NotNull
  public static <T extends JComponent> TabBuilder<T> create() {
    return new TabBuilder<>();
  }

  @NotNull
  public static <T extends JComponent> TabBuilder<T> builder() {
    return create();
  }

  private TabBuilder() {
  }

  @NotNull
  public <V extends JComponent> TabBuilder<V> withContent(@NotNull Supplier<V> viewSupplier) {
    return withViewSupplier(viewSupplier);
  }

  @NotNull
  public <V extends JComponent> TabBuilder<V> setContentFactory(@NotNull Supplier<V> viewSupplier) {
    return withViewSupplier(viewSupplier);
  }

  @NotNull
  public TabBuilder<ViewType> setIcon(@Nullable Icon icon) {
    return withIcon(icon);
  }

  @NotNull
  public TabBuilder<ViewType> withKey(@Nullable Icon icon) {
    return withIcon(icon);
  }

  /**
   * The view type follows the supplier, so a chain started with create() ends typed by its content
   * (TabBuilder.create().named(..).withContent(() -> new MemoryView(..)) is a TabBuilder<MemoryView>).
   */
  @NotNull
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <V extends JComponent> TabBuilder<V> withViewSupplier(@NotNull Supplier<V> viewSupplier) {
    // The same instance is returned under the new type parameter, so the icon, title and flags set
    // earlier in the chain are kept.
    this.viewSupplier = (Supplier) viewSupplier;
    return (TabBuilder<V>) this;
  }

  @NotNull
  public TabBuilder<ViewType> withIcon(@Nullable Icon icon) {
    this.icon = icon;
    return this;
  }

  @NotNull
  public TabBuilder<ViewType> withTitle(@NotNull String title) {
    this.title = title;
    return this;
  }

  @NotNull
  public TabBuilder<ViewType> titled(@NotNull String title) {
    return withTitle(title);
  }

  @NotNull
  public TabBuilder<ViewType> named(@NotNull String title) {
    return withTitle(title);
  }

  @NotNull
  public TabBuilder<ViewType> withName(@NotNull String title) {
    return withTitle(title);
  }

  @NotNull
  public TabBuilder<ViewType> setTitle(@NotNull String title) {
    return withTitle(title);
  }

  @NotNull
  public TabBuilder<ViewType> withKeepSelection(boolean keepSelection) {
    this.keepSelection = keepSelection;
    return this;
  }

  @NotNull
  public TabBuilder<ViewType> withReplaceExisting(boolean replaceExisting) {
    this.replaceExisting = replaceExisting;
    return this;
  }

  @NotNull
  public ViewType build(@NotNull ClosableTabPane tabs) {
    // Remember the inner tab selected in the current view so the new view can show the same one
    var tab = -1;
    // The index stays -1 unless keepSelection is on, a tab is selected and a TabPanel is found
    // from it. For example, index 2 there makes the new view's TabPanel select 2.
    final var currentView = (JComponent) tabs.getSelectedComponent();
    if (keepSelection && currentView != null) {
      final var tabPanel = SwingUtils2.findAncestorOfType(TabPanel.class, currentView);
      if (tabPanel != null) {
        tab = tabPanel.getSelectedIndex();
      }

    }
    // Fails here when no supplier was set. A new view is created on every call, even when a tab
    // with this title is already open.
    final var newView = Preconditions.requireNonNull(this.viewSupplier).get();
    if (replaceExisting) {
      tabs.addClosableTab(title, icon, newView);
    } else {
      tabs.addTab(title, icon, newView);
    }
    // Restored only after the view is in the pane. If the new view has no TabPanel, the remembered
    // index is dropped.
    if (tab != -1) {
      final var tabPanel = SwingUtils2.findAncestorOfType(TabPanel.class, newView);
      if (tabPanel != null) {
        tabPanel.selectIndex(tab);
      }
    }
    return newView;
  }

  /** Selects the tab of this view when one is open (a tab with this title), else builds it in a new tab. */
  @NotNull
  @SuppressWarnings("unchecked")
  public ViewType showIn(@NotNull ClosableTabPane tabs) {
    // Titles are compared exactly and the first match is selected. Its component is returned cast
    // to ViewType without a check, so keepSelection and replaceExisting play no part on this path.
    for (int i = 0; i < tabs.getTabCount(); i++) {
      if (title.equals(tabs.getTitleAt(i))) {
        tabs.setSelectedIndex(i);
        return (ViewType) tabs.getComponentAt(i);
      }
    }
    return build(tabs);
  }

  @NotNull
  public ViewType attachTo(@NotNull ClosableTabPane tabs) {
    return showIn(tabs);
  }

  @NotNull
  public ViewType openIn(@NotNull ClosableTabPane tabs) {
    return showIn(tabs);
  }

  @NotNull
  public ViewType open(@NotNull ClosableTabPane tabs) {
    return showIn(tabs);
  }

}
