/*
 * Describes a server type that has no file to patch. Both constructor texts are null, it reports
 * no application name, and patchFile and getFileFilter throw. Callers can therefore only show the
 * option-adding hint and help constants to the user.
 */
package com.alvero.appserver;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenericServerConfig extends ScriptGenerator {

  public static final String ENABLE_PROFILING_HINT_ALT =
      "To enable profiling in your Java application, add the following JVM option:";
  public static final String OPTION_ADDING_HELP =
      "The way of adding the option depends on the application. This can be done:" +
      "\n" +
      "\n- by editing the application's startup script" +
      "\n- by editing the application's configuration file" +
      "\n- via an administrative control panel, etc." +
      "\n" +
      "\nIf you have difficulties in finding how to specify the JVM options for your application," +
      "\nplease consult its documentation.\n";
  public static final String ENABLE_PROFILING_HINT =
      "To enable profiling in your Java application, add the following JVM option:";

  public GenericServerConfig() {
    // No description or location hint is given, because this type never offers a file to choose or
    // write.
    super(null, null);
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    ServerType serverType = ServerType.GENERIC;
    if (serverType == null)
      throw new IllegalStateException("Method must not return null");
    return serverType;
  }

  @Override
  @Nullable
  public String getAppName() {
    return null;
  }

  @Override
  public boolean patchFile(File configFile) {
    throw new UnsupportedOperationException();
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    throw new UnsupportedOperationException();
  }
}
