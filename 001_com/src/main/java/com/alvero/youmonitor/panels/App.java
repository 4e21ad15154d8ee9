package com.alvero.youmonitor.panels;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.popup.PopupHost;
import com.alvero.youmonitor.injection.AppComponent;

public final class App extends MainFrameManager<PopupHost> {
  @NotNull
  private final AppComponent session;

  /**
   * The frame manager is built from this session's own stores, settings, router and runner, and
   * is disposed with the application.
   */
  public App(@NotNull final AppComponent session) {
    // The session must already hold every one of these services, since the frame manager takes
    // them at construction.
    super(session.getPrefStore(), session.getAppSettings(), session.getHandler(), session.getCommandRouter(), session.getTaskRunner(), session.getStorage(), session.getEnvironment().getOwner());
    this.session = session;
  }

  /** Panels lay out more tightly on small screens. */
  public boolean isCompactLayout() {
    return isSmallScreen();
  }


  @NotNull
  @Override
  protected PopupHost createFrame() {
    // Every frame created gets the session menu and starts with a welcome panel as its content.
    final PopupHost frame = new PopupHost();
    // A menu is requested for every frame rather than held in a field, because a Swing component
    // can have only one parent.
    frame.setPrimaryMenu(MenuFactory.createMenu(this.session));
    frame.getRootContentPane().setCenter(new WelcomePanel(this.session, frame));
    return frame;
  }
}
