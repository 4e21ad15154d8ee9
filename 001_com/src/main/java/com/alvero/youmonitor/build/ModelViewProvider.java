/*
 * Builds the main application window from the services held by one AppComponent. The constructor
 * hands those services to ColumnSpec, and createFrame assembles a MainFrame with the main menu and
 * a ContentBinder bound to its content pane.
 */
package com.alvero.youmonitor.build;

import com.alvero.actions.MenuFactory;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.ui.frame.MainFrame;
import com.alvero.youmonitor.di.AppComponent;

import org.jetbrains.annotations.NotNull;

public final class ModelViewProvider extends ColumnSpec<MainFrame> {

  private final @NotNull AppComponent source;

  public ModelViewProvider(final @NotNull AppComponent source) {
    // checkSource runs inside the super call because nothing may come before it, and the null
    // check has to happen before source is dereferenced for the other arguments.
    super(
        checkSource(source).getPreferences(),
        source.getAppSettings(),
        source.getProfileStore(),
        source.getRecorder(),
        source.getRegistry(),
        source.getLogger(),
        source.getConfiguration().getFrameSettings());
    this.source = source;
  }

  private static @NotNull AppComponent checkSource(final AppComponent source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return source;
  }

  @Override
  protected @NotNull MainFrame createFrame() {
    final MainFrame frame = new MainFrame();
    frame.setMenuRoot(MenuFactory.createMainMenu(source));
    frame.getAppContentPane().bind(new ContentBinder(source, frame));
    return frame;
  }
}
