/*
 * Bundles a mapping source with a set of load option flags; withOption changes this same instance
 * and returns it for chaining, and a repeated option is stored once because options live in a set.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.config.MappingSource;

import java.util.Arrays;
import java.util.HashSet;

public final class LoadOptions {
  @NotNull
  public final MappingSource type;
  private final HashSet<LoadOption> options = new HashSet<>();

  public LoadOptions(final @NotNull MappingSource type, final @NotNull LoadOption... opts) {
    this.type = type;
    options.addAll(Arrays.asList(opts));
  }

  public static
  @NotNull
  LoadOptions defaults() {
    // The defaults use the empty mapping source and carry no options.
    return new LoadOptions(MappingSource.EMPTY);
  }

  public
  @NotNull
  LoadOptions withOption(final @NotNull LoadOption option) {
    options.add(option);
    return this;
  }

  public boolean hasOption(final @NotNull LoadOption option) {
    return options.contains(option);
  }

  public enum LoadOption {
    IGNORE_MEM_PART,
    KEEP_PER_THREAD_ROOTS,
  }

}
