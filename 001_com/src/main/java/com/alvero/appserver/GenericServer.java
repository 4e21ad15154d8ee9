/*
 * Describes the catch-all server profile, one with no configuration file of its own to edit. It
 * reports the GENERIC server type and no application name, and holds text asking the user to add
 * the JVM option by hand. Asking it for a file filter, or to patch a file, throws
 * UnsupportedOperationException.
 */
package com.alvero.appserver;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Profiled application profile.
 *
 */
public final class GenericServer extends ConfigProfile {
  public static final String ENABLE_PROFILING_HINT = "To enable profiling in your Java application, add the following JVM option:";
  public static final String ENABLE_PROFILING_PROMPT = "To enable profiling in your Java application, add the following JVM option:";

  public static final String OPTION_SETUP_NOTES =
    "The way of adding the option depends on the application. This can be done:\n\n" +
      "- by editing the application's startup script\n" +
      "- by editing the application's configuration file\n" +
      "- via an administrative control panel, etc.\n\n" +
      "If you have difficulties in finding how to specify the JVM options for your application,\n" +
      "please consult its documentation.\n";

  public GenericServer() {
    // Both values are null here, while the other profiles pass a title and a location hint.
    super(null, null);
  }

  @Override
  public @NotNull ServerType getServerType() {
    ServerType $ = ServerType.GENERIC;

    if ($ == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return $;
  }

  @Override
  public @Nullable2 String getAppName() {
    // Callers get null here and must allow for it, as the annotation marks.
    return null;
  }

  @Override
  public @NotNull FileFilter getFileFilter() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean patchFile(File f) {
    throw new UnsupportedOperationException();
  }
}
