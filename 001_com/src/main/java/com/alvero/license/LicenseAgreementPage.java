/*
 * Popup page showing the license agreement with Accept and Decline buttons, reporting the choice
 * through a future supplied by the caller. The constructor loads an HTML resource as UTF-8 and
 * shows it in a scrolled text pane below a short instruction. It then relabels the OK and Cancel
 * actions. Accepting completes the future with true and declining completes it with false.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.WrappedText;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTextPane;

/**
 * License agreement page with accept and decline buttons
 */
public final class LicenseAgreementPage extends PopupContent {

  @NotNull
  private final CompletableFuture<Boolean> agreementResult;

  public LicenseAgreementPage(@NotNull CompletableFuture<Boolean> result, @NotNull ResourceOpener resourceOpener) {
    this.agreementResult = result;
    GridBuilder content = new GridBuilder(1);
    WrappedText disclaimerText = new WrappedText("Please read the following License Agreement.\nUse the scroll bar to view the rest of the agreement.");
    content.addWrappedText(disclaimerText).setGap(10);
    String resourcePath = "/license_yjp.html";
    String licenseText;
    // A missing resource fails requireNonNull, and that or any read error is rethrown unchecked,
    // so the page cannot be built without the agreement text.
    try (InputStream is = Preconditions2.requireNonNull(resourceOpener.openResource(resourcePath))) {
      licenseText = Strings.decodeUtf8(FileUtils.readBytes(is));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    JTextPane textPane = HtmlPaneBuilder.create().build();
    // This helper scrolls the pane to the top, so reading starts at the beginning of the
    // agreement.
    SwingUtils2.setTextAndScrollTop(textPane, licenseText);
    TitledScrollPane scrollPane = new TitledScrollPane(textPane);
    scrollPane.setPreferredSize(new Dimension(600, 500));
    content.addWideComponent(scrollPane);
    add(content.build(), BorderLayout.CENTER);

    getOkAction().setText("Accept");
    getCancelAction().setText("Decline");
  }

  @Override
  public void accept2() {
    // The future is completed after the parent's accept handling; because a future completes only
    // once, a later cancel cannot change a true result.
    super.accept2();
    agreementResult.complete(true);
  }

  @Override
  public void cancel() {
    super.cancel();
    agreementResult.complete(false);
  }
}
