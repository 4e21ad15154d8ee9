/*
 * Adds a menu item that opens the dialog for enabling profiling in a standalone local Java server
 * or application. It passes the shared session to that dialog.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.attach.ProfileLocalAppDialog;
import com.alvero.ui.context.ActionContext;

public final class ProfileLocalAppAction extends AbstractMenuItem {
   @NotNull
   private final Session profiler;

   public ProfileLocalAppAction(@NotNull Session session) {
      if(session == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      super();
      this.profiler = session;
      // Sets the menu label here; the description set below gives the longer explanation.
      this.setText("Profile Local Java Server or Application...");
      this.setDescription("Enable profiling in a standalone Java server or application");
   }

   @Override
   public void perform(@NotNull ActionContext context) {
      // Rejects a null context like the other actions, even though the dialog receives only the
      // session.
      if(context == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      (new ProfileLocalAppDialog(this.profiler)).showDialog("Profile Local Application");
   }
}
