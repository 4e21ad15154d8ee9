/*
 * Keeps an ordered list of repositories, with the most recently used first, and persists it as
 * repositories.json in the given directory. It also tracks the profiling sessions that are open
 * and tells registered listeners about repository and session changes. The constructor builds a
 * Gson that tells subclasses apart by a "_type" field, loads the saved list with it, then
 * registers with the save manager and the disposal container. save writes the list in its current
 * order, and dispose finishes every session still open.
 */
package com.alvero.youmonitor;

import com.google.gson.Gson;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.support.FileIo;
import com.alvero.support.FileUtils;
import com.alvero.ag.disposal.Disposable2;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.support.json.GsonSupport;
import com.alvero.support.json.PolymorphicTypeAdapterFactory;
import com.alvero.youmonitor.config.Config;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.i.remote.LocalRepository;
import com.alvero.youmonitor.i.remote.RemoteRepository;
import com.alvero.youmonitor.i.remote.Repository;
import com.alvero.youmonitor.i.remote.RemoteSource;
import com.alvero.youmonitor.i.remote.RootApiSource;
import com.alvero.youmonitor.i.remote.ApiSource;
import com.alvero.youmonitor.i.remote.AuthPathSource;
import com.alvero.youmonitor.panels.ColumnSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class RepositoryStore implements Disposable2, Saveable {

  @NotNull
  private final ArrayList<Repository> repositories = new ArrayList<>();

  @NotNull
  private final Config config;
  @NotNull
  private final ColumnSpec settings;
  @NotNull
  private final File directory;
  @NotNull
  private final ArrayList<RepositoryListener> listeners = new ArrayList<>();
  @NotNull
  private final ArrayList<ProfilingSession> activeRuns = new ArrayList<>();
  @NotNull
  private final Gson gson;

  public interface RepositoryListener {
    default void onRepositoryUpdated(@NotNull Repository repository) {
    }

    default void onRepositoryRemoved(@NotNull Repository repository) {
    }

    default void onRunStarted(@NotNull ProfilingSession run) {
    }

    default void onRunFinished(@NotNull ProfilingSession run) {
    }
  }

  public RepositoryStore(
    @NotNull Config config,
    @NotNull ColumnSpec mergedSpec,
    @NotNull File repositoryDir,
    @NotNull SaveManager saveManager,
    @NotNull DisposableContainer disposableContainer
  ) {
    this.config = config;
    this.settings = mergedSpec;
    directory = repositoryDir;

    // Each tag string on the left of withSubtype names the concrete RemoteSource class that Gson
    // writes to and reads from the "_type" field.
    PolymorphicTypeAdapterFactory toolAdapter = PolymorphicTypeAdapterFactory.of(RemoteSource.class, "_type")
      .withSubtype(RootApiSource.class, "bamboo")
      .withSubtype(AuthPathSource.class, "teamCity")
      .withSubtype(ApiSource.class, "jenkins");

    // Repository entries are tagged the same way, so one array in the file can mix remote and
    // local repositories.
    PolymorphicTypeAdapterFactory pathAdapter = PolymorphicTypeAdapterFactory.of(Repository.class, "_type")
      .withSubtype(RemoteRepository.class, "remote")
      .withSubtype(LocalRepository.class, "local");


    // Both factories are registered on one Gson, so repositories and RemoteSource values alike are
    // read and written by their tag.
    gson = GsonSupport.newBuilder()
      .registerTypeAdapterFactory(pathAdapter)
      .registerTypeAdapterFactory(toolAdapter)
      .create();

    // Must come after gson is built, because loadRepositories parses the file with it.
    loadRepositories();
    saveManager.register(this);
    disposableContainer.add(this);
  }

  @NotNull
  private File getStorageFile() {
    return new File(directory, "repositories.json");
  }

  /**
   * Gson returns null for null input, so the early return covers a file that cannot be read.
   * Entries whose isValid is false are dropped. The rest keep the order they have in the file.
   */
  private void loadRepositories() {
    String json = FileUtils.readTextOrNull(getStorageFile());
    Repository[] repositories = gson.fromJson(json, Repository[].class);
    if (repositories == null) {
      return;
    }

    for (Repository repository : repositories) {
      if (repository.isValid()) {
        this.repositories.add(repository);
      }
    }
  }

  @Override
  public void save() {
    var storage = getStorageFile();
    // The save is skipped without error when ensureWritable reports false. Otherwise the whole
    // list is written in its current order, so the most-recent-first order survives a restart.
    if (FileUtils.ensureWritable(storage)) {
      FileIo.writeText(storage, gson.toJson(repositories));
    }
  }

  @Override
  public void dispose() {
    // Copies the sessions first because finishRun removes each one from activeRuns, and removing
    // from a list while looping over it throws ConcurrentModificationException.
    ProfilingSession[] runs = activeRuns.toArray(new ProfilingSession[0]);
    for (var run : runs) {
      finishRun(run);
    }
  }

  @NotNull
  public List<? extends Repository> getRepositories() {
    // Returns the store's own backing list rather than a copy, so callers see later reorders and
    // removals.
    ArrayList<Repository> repositories = this.repositories;
    if (repositories == null) throw new IllegalStateException("Method must not return null");
    return repositories;
  }

  @NotNull
  public List<? extends Repository> getRepositoryList() {
    List<? extends Repository> repositoryList = this.getRepositories();
    if (repositoryList == null)
      throw new IllegalStateException("Method must not return null");
    return repositoryList;
  }

  /**
   * Does nothing unless an equal entry is already stored. remove uses equals, and the argument
   * object, not the stored one, takes the front. For example, [A,B,C] with C becomes [C,A,B]. No
   * listener event is fired.
   */
  private void moveToFront(@NotNull Repository repository) {
    if (findRepository(repository) != null) {
      repositories.remove(repository);
      repositories.addFirst(repository);
    }
  }

  public void addListener(@NotNull RepositoryListener listener) {
    // Registering the same listener twice fails this check, so each listener is notified at most
    // once per event.
    Preconditions2.requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public void removeListener(@NotNull RepositoryListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners are called in the order they were added.
   */
  private void fireRepositoryUpdated(@NotNull Repository repository) {
    for (var listener : listeners) {
      listener.onRepositoryUpdated(repository);
    }
  }

  private void fireRepositoryRemoved(@NotNull Repository repository) {
    for (var listener : listeners) {
      listener.onRepositoryRemoved(repository);
    }
  }

  private void fireRunStarted(@NotNull ProfilingSession run) {
    for (var listener : listeners) {
      listener.onRunStarted(run);
    }
  }

  private void fireRunFinished(@NotNull ProfilingSession run) {
    for (var listener : listeners) {
      listener.onRunFinished(run);
    }
  }

  /**
   * A repository that is not in the list is not added here, because moveToFront only reorders
   * entries that already exist. The session is recorded before listeners hear of it.
   */
  @NotNull
  public ProfilingSession startRun(@NotNull Repository repository, boolean mute) {
    ProfilingSession run = new ProfilingSession(repository, mute, settings, config);

    moveToFront(repository);

    synchronized (activeRuns) {
      activeRuns.add(run);
    }
    fireRunStarted(run);
    if (run == null) throw new IllegalStateException("Method must not return null");
    return run;
  }

  /**
   * Moves the session's repository to the front, closes the session, then drops it from activeRuns
   * before telling listeners. dispose calls this for every session left open.
   */
  public void finishRun(@NotNull ProfilingSession run) {
    moveToFront(run.getInfo());
    run.close();

    synchronized (activeRuns) {
      activeRuns.remove(run);
    }
    fireRunFinished(run);
  }

  /**
   * Unlike moveToFront, this also inserts a repository that is absent, and it fires an update. For
   * example, [A,B] with C gives [C,A,B], and [A,B] with B gives [B,A], with no duplicate.
   */
  public void selectRepository(@NotNull Repository repository) {
    repositories.remove(repository);
    repositories.addFirst(repository);
    fireRepositoryUpdated(repository);
  }

  public void addRepository(@NotNull Repository repository) {
    selectRepository(repository);
  }

  /**
   * Removes the stored instance that equals the argument and passes that stored instance to
   * listeners. Nothing is fired when no match exists.
   */
  public void removeRepository(@NotNull Repository repository) {
    var found = findRepository(repository);
    if (found != null) {
      repositories.remove(found);
      fireRepositoryRemoved(found);
    }
  }

  @Nullable
  public Repository findRepository(@NotNull Repository repository) {
    // Scans from the end and returns the stored object equal to the argument, or null when there
    // is none.
    for (int i = repositories.size() - 1; i >= 0; i--) {
      Repository other = repositories.get(i);
      if (repository.equals(other))
        return other;
    }

    return null;
  }
}
