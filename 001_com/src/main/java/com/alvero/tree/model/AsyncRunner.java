/*
 * Runs model transforms one at a time on one background thread. Each job reads the current
 * FilteredTreeModel from the NodeTree on the EDT, applies the transform off the EDT and checks the
 * result is loaded. It then installs the result on the EDT and completes the returned future.
 */
package com.alvero.tree.model;

import com.alvero.util2.EventDispatch;
import com.alvero.executor.DaemonThreadFactory;
import com.alvero.util2.log.Log;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class AsyncRunner<ElementType> {

    @NotNull
    private final ExecutorService executor;
    @NotNull
    private final NodeTree<ElementType>      model;

    /**
     * Makes model changes in the separate thread.
     *
     * @param model model instance. Both triggers and receives all changes.
     *              Receives all changes on EDT as synchronous events.
     */
    public AsyncRunner(@NotNull NodeTree<ElementType> model) {
        // A single-thread executor runs jobs in submission order, so each transform sees the state
        // left by the one before it.
        executor = Executors.newSingleThreadExecutor(DaemonThreadFactory.instance);
        this.model = model;
    }

    public void shutdown() {
        executor.shutdown();
    }

    @NotNull
    public CompletableFuture<?> runAsync(
            @NotNull Function<FilteredTreeModel<ElementType>, FilteredTreeModel<ElementType>> transform,
            boolean keepFlowState
    ) {
        CompletableFuture<?> future = new CompletableFuture<>();
        executor.submit(() -> {
            FilteredTreeModel<ElementType> state = EventDispatch.callOnEdt(model::getModel);
            FilteredTreeModel<ElementType> newState;
            try {
                // A failure in the transform or in checkLoaded is logged and completes the future
                // exceptionally, and the model is then left unchanged.
                newState = transform.apply(state);
                newState.checkLoaded();
            } catch (Throwable e) {
                Log.error(e);
                future.completeExceptionally(e);
                throw e;
            }
            // Installing synchronously keeps this worker from starting the next job before the
            // model is updated. keepFlowState is passed straight through to setModel.
            EventDispatch.runOnEdtSync(() -> {
                model.setModel(newState, keepFlowState);
                future.complete(null);
            });
        });
        return future;
    }
}
