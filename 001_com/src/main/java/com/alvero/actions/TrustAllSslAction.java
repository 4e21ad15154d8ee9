/*
 * A check-box action over the trust-all-certificates setting: prepare reflects the stored flag and
 * perform saves its negation.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.settings.ProfilerContext;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

public class TrustAllSslAction extends AppAction {

  @NotNull
  private final ProfilerContext trustSettings;

  public TrustAllSslAction(@NotNull ProfilerContext trustSettings) {
    super(ActionType.CHECK);
    this.trustSettings = trustSettings;
    setName("Trust All SSL Certificates{r}");
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setChecked(trustSettings.isTrustAllCertificates());
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // For example, a stored false shows unchecked, so invoking the action stores true.
    trustSettings.setTrustAllCertificates(!isChecked());
  }

}
