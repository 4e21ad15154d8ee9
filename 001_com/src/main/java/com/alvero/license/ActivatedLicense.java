/*
 * Holds a license that a server has activated, together with the key it was requested with and the
 * server's activation data. The constructor derives the locked flag and registers a fixed list of
 * callbacks, each given this instance. Server messages and the locked flag can still change after
 * construction.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;

import java.util.List;

public final class ActivatedLicense extends LicenseInfo {
  @NotNull private final LicenseKey request;
  @NotNull private final ActivationInfo info;

  private boolean locked;

  @NotNull private List<? extends Message2> messages = List.of();

  public ActivatedLicense(@NotNull LicenseKey request, @NotNull ActivationInfo info, @NotNull License license) {
    super(license);
    this.request = request;
    this.info = info;

    // Locked when the server payload carried the lock marker, or when the inherited feature text
    // contains "locked" anywhere, even inside a longer entry.
    this.locked = info.isLocked() || features.contains("locked");

    addListener(new MachineMatchVerifier(this));
    addListener(new PidLicenseCheck(this));
    addListener(new WildcardVerifier(this));
    addListener(new ExpirationVerifier(this));
    addListener(new SupportPeriodVerifier(this));
    addListener(new ActivationErrorReporter(this));
  }

  @NotNull
  public LicenseKey getRequest() {
    return request;
  }

  @NotNull
  public ActivationInfo getInfo() {
    return info;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  @NotNull
  public List<? extends Message2> getMessages() {
    return messages;
  }

  public void setMessages(@NotNull List<? extends Message2> messages) {
    this.messages = messages;
  }
}
