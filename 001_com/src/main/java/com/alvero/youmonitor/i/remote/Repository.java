/*
 * Base for repositories stored under a file path. In this class only the absolute path is exposed
 * to Gson. The RepositoryInfo metadata is transient: it is held in memory after construction and
 * otherwise loaded from disk by isValid. Guid, display name, equality and hashing all read that
 * metadata, so they fail through getProject until it is present. setProject replaces the metadata
 * and writes it back to disk.
 */
package com.alvero.youmonitor.i.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.youmonitor.eventdata.LogStoreBase;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.sharing.RepositoryMetaStore;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;

import javax.swing.Icon;

public abstract class Repository {
//  ======================================================================================================================
//  FIELDS
//  ======================================================================================================================


  @Expose
  @SerializedName("fullPath")
  final @NotNull
  String fullPath;


  private transient @Nullable
  RepositoryInfo project;


//  ======================================================================================================================
//  CONSTRUCTORS
//  ======================================================================================================================


  public Repository(@NotNull final File file, @NotNull final RepositoryInfo project) {
    // Stored as an absolute path so that reading it back does not depend on the working directory.
    this.fullPath = file.getAbsolutePath();
    this.project = project;
  }


//  ======================================================================================================================
//  METHODS
//  ======================================================================================================================


  public final @NotNull File getFile() {
    return new File(this.fullPath);
  }


  public @NotNull
  String getDisplayName() {
    return getProject().getDisplayName();
  }


  public @NotNull String getGuid() {
    return getProject().getGuid();
  }


  public boolean isValid() {
    // Re-reads the metadata on every call and overwrites the cached value. A failed read leaves
    // project null, so later getGuid calls fail.
    this.project = RepositoryMetaStore.readRepositoryMeta(getFile());
    return this.project != null;
  }


  public void setProject(@NotNull final RepositoryInfo project) {
    // The new metadata must carry the same guid, since the guid is the identity used by equals and
    // hashCode.
    Preconditions2.requireEqual(project.getGuid(), getGuid());
    this.project = project;
    RepositoryMetaStore.writeRepositoryMeta(getFile(), this.project);
  }


  public void applyControllerInfo(@NotNull final RepositoryInfo project) {
    setProject(project);
  }

  protected @NotNull
  RepositoryInfo getProject() {
    return Preconditions2.requireNonNull(this.project);
  }

  public abstract @NotNull
  Icon getIcon(@NotNull ColumnSpec columnSpec);


  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    // Because classes are compared exactly, a LocalRepository and a RemoteRepository with the same
    // guid are not equal.
    if (o == null || getClass() != o.getClass()) return false;

    final Repository that = (Repository) o;

    return getGuid().equals(that.getGuid());
  }


  @Override
  public int hashCode() {
    return getGuid().hashCode();
  }

  public abstract @NotNull
  LogStoreBase getVfs();
}
