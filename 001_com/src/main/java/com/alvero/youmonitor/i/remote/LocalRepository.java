/*
 * Represents a repository kept in a local directory, read through LogDirectory and shown with the
 * local repository icon.
 */
package com.alvero.youmonitor.i.remote;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.LogDirectory;
import com.alvero.youmonitor.eventdata.LogStoreBase;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;

import javax.swing.Icon;

public class LocalRepository extends Repository {
  public   LocalRepository(@NotNull final File f, @NotNull final RepositoryInfo project) {
    super(f, project);
  }


  @Override
  public @NotNull
  String getDisplayName() {
    final String projectName = getProject().getName();
    // Falls back to the file name when the project name is empty. For example, name "" with file
    // "/data/logs" shows "logs".
    return (!projectName.isEmpty() ? projectName : getFile().getName());
  }


  @Override
  public @NotNull
  Icon getIcon(@NotNull ColumnSpec columnSpec) {
    return columnSpec.localRepositoryIcon;
  }


  @Override
  public @NotNull
  LogStoreBase getVfs() {
    // Each call returns a new LogDirectory over this repository.
    return new LogDirectory(this);
  }
}
