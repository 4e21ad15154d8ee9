/*
 * Collects a plain-text report on every open database and hands it to a listener. The report is
 * built on a separate thread, and the listener is then called on the Swing event thread. The menu
 * action's listener writes the text to a temporary file and opens it. Each database section lists
 * its file, whether a live controller is attached, its own description, optional strings, heap
 * statistics when present and the controller's statistics.
 */
package com.alvero.actions;

import com.alvero.NumberedThread;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.support.FileUtils;
import com.alvero.support.SystemProperties;
import com.alvero.support.WrappingException;
import com.alvero.ui.ActionManager;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

public final class ShowDbStatisticsAction extends AppAction {

  public ShowDbStatisticsAction() {
    setName("Show DB Statistics");
    setAcceleratorFromText("control F10");
  }

  @Override
  public void perform(@NotNull final ActionContext context) {
    showStatistics(ShowDbStatisticsAction::saveStatistics);
  }

  /**
   * The same as showStatistics; the error handler asks for the statistics under this name.
   */
  public static void perform(@NotNull StatisticsListener statisticsListener) {
    showStatistics(statisticsListener);
  }

  public static void showStatistics(final StatisticsListener statisticsListener) {

    // Walking all databases happens off the event thread; only the finished string crosses back
    // through invokeLater.
    new NumberedThread("YJP-obtain-stats") {
      @Override
      public void run() {
        final String statistics = buildStatistics();
        EventQueue.invokeLater(() -> statisticsListener.processStatistics(statistics));
      }
    }.start();

  }

  @NotNull
  private static String buildStatistics() {
    StringBuilder sb = new StringBuilder(1024);
    for (Database db : Database.getAll()) {
      AgentSession controller = db.getLiveController();
      sb.append("=============================================================================\n");
      sb.append("DB: file=" + db.getFile() + " hasController=" + (controller != null) + "\n");
      sb.append("\n");

      sb.append("Own:\n");
      sb.append("\n");
      sb.append(db.describe(true));
      // Strings are added only in internal mode or when the yk.stats.with.strings system property
      // is true, which defaults to false.
      if (SystemProperties.isInternalMode() || SystemProperties.getBoolean("yk.stats.with.strings", false)) {
        sb.append("Strings:\n");
        db.appendStrings(sb, null);
        sb.append('\n');
      }

      final Heap heapPart = db.getMemPart();
      if (heapPart != null) {
        sb.append('\n');
        sb.append(heapPart.getStatistics());
        sb.append('\n');
      }

      sb.append("\n");
      if (controller != null) {
        sb.append("Controller:\n");
        sb.append("\n");
        try {
          sb.append(controller.getDatabaseStatistics());
        } catch (Throwable ignore) {
          sb.append("failed\n");
        }
      }
      sb.append("\n");
      sb.append("\n");
    }
    // With no databases open, the result is an empty string.
    return sb.toString();
  }

  /**
   * Runs on the event thread through invokeLater; an IOException from creating or writing the temp
   * file is rethrown unchecked as a WrappingException.
   */
  private static void saveStatistics(@NotNull final String s) {
    try {
      final File f = FileUtils.createTempFile("stats_", ".txt");
      FileUtils.writeText(f, s);
      ActionManager.openFile(f);
    } catch (IOException e) {
      throw new WrappingException(e);
    }
  }

  public interface StatisticsListener {
    void processStatistics(@NotNull String s);
  }

}
