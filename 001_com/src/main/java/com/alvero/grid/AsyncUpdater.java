package com.alvero.grid;

import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.support.EventDispatch;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class AsyncUpdater<ElementType> {
  @NotNull
  private final ExecutorService executor = Executors.newSingleThreadExecutor(DaemonThreadFactory.INSTANCE);
  @NotNull
  private final ColumnGrid<ElementType> view;

  public AsyncUpdater(@NotNull ColumnGrid<ElementType> view) {
    this.view = view;
  }

  public void shutdown() {
    executor.shutdown();
  }

  @NotNull
  public CompletableFuture<?> applyAsync(@NotNull Function<AsyncTreeTable<ElementType>, AsyncTreeTable<ElementType>> f,
                                         boolean preserveSelection) {
    CompletableFuture<Object> completionSignal = new CompletableFuture<>();
    executor.submit(() -> {
      // The current model is read on the EDT and given to f, which returns the model to install.
      AsyncTreeTable<ElementType> copy = EventDispatch.callOnEdt(view::getModel);
      AsyncTreeTable<ElementType> newModel;
      try {
        newModel = f.apply(copy);
        // The model must be built before it is handed to the EDT.
        newModel.requireBuilt();
      } catch (Throwable t) {
        Logger2.error(t);
        // If f throws, the error is logged, passed to the returned future and rethrown, and
        // setModel is not called.
        completionSignal.completeExceptionally(t);
        throw t;
      }
      EventDispatch.runOnEdtOrNow(() -> {
        view.setModel(newModel, preserveSelection);
        completionSignal.complete(null);
      });
    });
    // Completes only after setModel has run on the EDT, or exceptionally if f or the build check
    // fails.
    return completionSignal;
  }

}
