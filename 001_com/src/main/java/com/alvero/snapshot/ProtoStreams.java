package com.alvero.snapshot;

import com.alvero.graph.DelimitedParser;
import com.alvero.support.SystemProperties;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The snapshot copy's name for {@link DelimitedParser}; hands on to it.
 */
public final class ProtoStreams {

  /**
   * Read once when the class loads; setting the property later has no effect. Defaults to false.
   */
  public static final boolean debugLogging = SystemProperties.getBoolean("yk.dbUpdateLogging", false);

  public static @NotNull <M extends Message> M parseDelimited(
          final @NotNull Parser<M> parser, final @NotNull InputStream input) {
    return DelimitedParser.parseDelimited(parser, input);
  }
}
