/*
 * Hooks for reading tables from a stream, each TableProto going to onTable; every default method
 * here does nothing.
 */
package com.alvero.graph;

import com.alvero.protocol.generated.TableProto;

import java.io.InputStream;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface TableReader {

  default void onStart() {
  }

  default void onFinish() {
  }

  default void readTables(@NotNull InputStream stream, @NotNull Consumer<TableProto> onTable) {
  }
}
