/*
 * Wraps a TelemetryPanel that shows only counters tagged "memory", with its header hidden, and
 * exposes it as the Memory tab's component.
 */
package com.alvero.ak.allocation;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.rx.Disposables;
import com.alvero.ak.counters.TelemetryPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class MemoryTab {
  @NotNull
  public static final String TAB_TITLE = "Memory";
  
  @NotNull
  private final TelemetryPanel panel;
  
  public MemoryTab(@NotNull AppComponent2 paramAppComponent2, @NotNull Database paramDatabase) {
    if (paramAppComponent2 == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    if (paramDatabase == null)
      throw new IllegalArgumentException("Parameter 2 must not be null"); 
    // Disposables.create receives the database and a factory; the factory gets an observable and
    // builds the TelemetryPanel with it and a false flag.
    this.panel = Disposables.create(paramDatabase, paramObservable -> new TelemetryPanel(paramAppComponent2, paramDatabase, paramObservable, false));
    // A counter passes when its tag list contains exactly the string "memory"; e.g. tags
    // ["memory", "gc"] pass and ["cpu"] do not.
    this.panel.setCounterFilter(paramCounterDefinitionRecord -> paramCounterDefinitionRecord.getTagList().contains("memory"));
    this.panel.setHeaderVisible(false);
  }
  
  @NotNull
  public JComponent getPanel() {
    TelemetryPanel telemetryPanel = this.panel;
    if (telemetryPanel == null)
      throw new IllegalStateException("Method must not return null");  
    return telemetryPanel;
  }
}
