/*
 * Builds a dynamic license menu that is filled again on each update from the manager's current
 * license. Only a floating license adds an entry: unlock when it is locked, lock when it is not.
 * With no license or a non-floating one, the menu is left empty.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.app.AppContext;
import com.alvero.p.License;
import com.alvero.license.LicenseManager;
import com.alvero.ui.action.MenuBuilder;
import com.alvero.ui.context.ActionContext;

public final class LicenseMenuAction extends MenuBuilder {
   @NotNull
   private final LicenseManager license;
   @NotNull
   private final AppContext context;

   public LicenseMenuAction(@NotNull LicenseManager licenseManager, @NotNull AppContext appContext) {
      if(licenseManager == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if(appContext == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      super();
      this.license = licenseManager;
      this.context = appContext;
   }

   @Override
   public void update(@NotNull ActionContext actionContext) {
      if(actionContext == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Clears the menu first so that repeated updates do not pile up duplicate lock or unlock
         // entries.
         this.clearItems();
         License current;
         // A null license is treated like a non-floating one, so the menu stays empty.
         if((current = this.license.getLicense()) != null && current.isFloating()) {
            if(current.isLocked()) {
               // Only the unlock action also receives the app context.
               this.addItem(new UnlockFloatingLicenseAction(this.license, this.context));
            } else {
               this.addItem(new LockFloatingLicenseAction(this.license));
            }

         }
      }
   }
}
