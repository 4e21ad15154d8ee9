/*
 * Menu action that opens the activation dialog. The constructor rejects a null for any of its five
 * collaborators, stores them and sets the menu text; each performAction builds a fresh
 * ActivationResult and ActivationHost from those collaborators and shows the host with a fixed
 * title, so no activation state is carried between invocations by this action.
 */
package com.alvero.actions;

import com.alvero.host.ProfilerHost;
import com.alvero.license.LicenseCheckBase;
import com.alvero.license.LicenseStore;
import com.alvero.license.activation.ActivationHost;
import com.alvero.license.activation.ActivationResult;
import com.alvero.ui.IconSet;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class ActivateAction extends MenuAction {

  @NotNull private final ProfilerHost host;
  @NotNull private final MessageSink messageSink;
  @NotNull private final LicenseCheckBase licenseCheck;
  @NotNull private final IconSet iconSet;
  @NotNull private final LicenseStore licenseStore;

  /**
   * The parameter order differs from the field order, and the "Parameter N" messages follow the
   * parameter positions, not the fields.
   */
  public ActivateAction(@NotNull LicenseCheckBase licenseCheck,
                        @NotNull ProfilerHost host,
                        @NotNull MessageSink messageSink,
                        @NotNull IconSet iconSet,
                        @NotNull LicenseStore licenseStore) {

    if (licenseCheck == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (host == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (messageSink == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }

    if (licenseStore == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }

    this.host = host;
    this.messageSink = messageSink;
    this.licenseCheck = licenseCheck;
    this.iconSet = iconSet;
    this.licenseStore = licenseStore;
    setText2("Activate Acme Java Profiler...{c}");
  }

  @Override
  public void performAction(@NotNull ActionContext actionContext) {
    if (actionContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // A new result object per invocation keeps one activation attempt's outcome apart from the
    // next.
    ActivationResult result = new ActivationResult();
    ActivationHost activationHost =
        new ActivationHost(result, host, messageSink, licenseCheck, iconSet, licenseStore);
    activationHost.show("Activate Acme Java Profiler");
  }
}
