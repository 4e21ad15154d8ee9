/*
 * Supplies only Tomcat's server type and app name. patchFile and getFileFilter throw
 * UnsupportedOperationException, and the null description passed to the base class makes
 * getDescription2 throw NullPointerException.
 */
package com.alvero.appserver;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class TomcatPlaceholderScript extends ScriptGenerator {
  public TomcatPlaceholderScript() {
    super(null, null);
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    @NotNull final ServerType r = (ServerType.TOMCAT);
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @Override
  @NotNull
  public String getAppName() {
    return "Tomcat";
  }

  @Override
  public boolean patchFile(File selectedFile) {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public FileFilter getFileFilter() {
    throw new UnsupportedOperationException();
  }
}
