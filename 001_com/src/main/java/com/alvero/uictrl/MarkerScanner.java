/*
 * Finds running UI control servers through marker files whose names are a prefix followed by a
 * port number. Each marker becomes a Callable that parses the port and pings it; markers that do
 * not parse or get no answer are deleted. All callables go through ConditionWaiter.runAll, and the
 * returned future completes with only the clients that answered.
 */
package com.alvero.uictrl;

import com.alvero.support.FileUtils;
import com.alvero.util2.MarkerFiles;
import com.alvero.support.StringUtils;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util2.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class MarkerScanner {
  @NotNull
  private final String markerPrefix;

  public MarkerScanner(@NotNull String markerPrefix) {
    this.markerPrefix = markerPrefix;
  }

  @NotNull
  public CompletableFuture<List<UiCtrlClient>> findLiveClients() {
    List<Callable<UiCtrlClient>> pings = new ArrayList<>();
    for (File markerFile : MarkerFiles.find(markerPrefix)) {
      Log.trace("Found marker; file=" + markerFile);
      // The work is deferred into a Callable, so no parsing, pinging or deleting happens until
      // runAll executes the list.
      Callable<UiCtrlClient> callable = () -> {
        // The text after the prefix is the port; with prefix "m_", a file "m_51234" yields
        // "51234".
        String rest = markerFile.getName().substring(markerPrefix.length());
        Integer port = StringUtils.parseInt(rest);
        if (port == null) {
          Log.trace("Cannot parse port; file=" + markerFile);
          FileUtils.delete(markerFile);
          return null;
        }
        UiCtrlClient client = new UiCtrlClient(port);
        if (client.ping()) {
          return client;
        } else {
          Log.trace("Delete stale marker; file=" + markerFile);
          FileUtils.delete(markerFile);
          return null;
        }
      };
      pings.add(callable);
    }

    // Unparseable or stale markers make their callable return null, and those nulls are filtered
    // out here.
    CompletableFuture<List<UiCtrlClient>> success =
        ConditionWaiter.runAll(pings).thenApply(clients -> clients.stream().filter(Objects::nonNull).collect(Collectors.toList()));
    return success;
  }

}
