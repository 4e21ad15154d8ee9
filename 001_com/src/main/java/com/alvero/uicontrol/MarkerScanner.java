package com.alvero.uicontrol;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.TempFiles;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * Searches for any launched instances of AlveRo UI running at the same time. A UI instance creates a <i>marker</i>
 * when it starts (see {@link UiControlServer}) and removes it when it stops. These markers allow other instances to
 * discover UI ports and connect to it.
 */
public final class MarkerScanner {
  @NotNull
  private final String markerPrefix;

  /**
   * @param markerPrefix marker file name prefix
   */
  public MarkerScanner(@NotNull String markerPrefix) {
    this.markerPrefix = markerPrefix;
  }

  /**
   * @return marker clients for live UI instances
   */
  @NotNull
  public CompletableFuture<List<UiControlClient>> findLiveClients() {
    // One task per marker file. All of them run through TaskExecutor.callAll.
    List<Callable<UiControlClient>> tasks = new ArrayList<>();
    for (File file : TempFiles.listByPrefix(markerPrefix)) {
      Logger2.info("Found marker; file=" + file);
      tasks.add(() -> {
        // The port is the part of the file name after the prefix.
        Integer port = Strings.parseInteger(file.getName().substring(markerPrefix.length()));
        if (port == null) {
          Logger2.info("Cannot parse port; file=" + file);
          // A marker whose name does not parse can never be reached, so it is removed.
          FileUtils.delete(file);
          return null;
        }
        UiControlClient client = new UiControlClient(port);
        if (client.ping()) {
          return client;
        }
        // delete invalid marker
        Logger2.info("Delete stale marker; file=" + file);
        FileUtils.delete(file);
        return null;
      });
    }
    // Tasks that return null are dropped, so the list holds only clients that answered the ping.
    return TaskExecutor.callAll(tasks)
      .thenApply(is -> is.stream().filter(Objects::nonNull).collect(Collectors.toList()));
  }
}
