package com.alvero.ui;

/** The window that the find-by-name actions open their chooser in (the main frame). */
public interface ViewFactory extends DataSource {
  /** The same window as the frame the class lookups open over. */
  @org.jetbrains.annotations.NotNull ViewSettings getViewSettings();
}
