/*
 * Keeps download progress as done out of total. It renders that into a weakly held text pane as a
 * percentage plus both sizes formatted as megabytes.
 */
package com.alvero.update;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.TimeLabels;

import java.lang.ref.WeakReference;

import javax.swing.JTextPane;

public class DownloadProgress implements Notice {
  final int total;
  int done;

  WeakReference<JTextPane> paneRef = new WeakReference<JTextPane>(null);

  public DownloadProgress(int total) {
    this.total = total;
    done = 0;
  }

  void updateText() {
    JTextPane pane = paneRef.get();
    // If no pane is attached, or the referent has been cleared, the update does nothing.
    if (pane == null)
      return;
    pane.setText("<nobr>" + formatProgress(done, total) + "</nobr>");
  }

  @NotNull
  String placeholderText() {
    // Formats the finished state, done equal to total, and appends three extra characters.
    return formatProgress(total, total) + "XXX";
  }

  @NotNull
  private static String formatProgress(int done, int total) {
    return "Downloaded " + TimeLabels.percentOf(done, total, true) + "% \u2013 "
        + TimeLabels.formatMegabytes(done) + " of " + TimeLabels.formatMegabytes(total);
  }
}
