/*
 * Opens an about popup. perform delegates to buildContent, which fills a license info panel with a
 * product icon row, build details and a website link, then places that panel in a dialog whose
 * title is the action's name.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.license.LicenseInfoPanel;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.PopupContent;

public final class AboutAction extends AppAction {
  @NotNull
  private final IconSet config;

  /**
   * The icon set supplies the product icon shown in the popup's first row.
   */
  public AboutAction(@NotNull IconSet config) {
    this.config = config;
    setName("About Acmesoft Java Profiler{A}");
  }

  @Override
  public void perform(@NotNull ActionContext ac) {
    buildContent();
  }

  public void buildContent() {
    LicenseInfoPanel info = new LicenseInfoPanel();
    GridBuilder grid = new GridBuilder(1);
    info.addIconRow(config.productIcon, "Acmesoft Java Profiler");
    info.addBuildInfo();
    info.addWebsiteLink();
    grid.add(info.build());
    PopupContent popup = new BaseDialog();
    popup.setHeader(popup.createHeader());
    popup.add(info.build());
    popup.setTitle(getCleanName());
  }
}
