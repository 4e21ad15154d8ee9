/*
 * Keeps a most-recently-used list of repositories in "repositories.json" under the given
 * directory, reading it once at construction and writing it back through the SaveManager. Gson is
 * set up with polymorphic adapters so that each stored entry and each nested URL repository is
 * rebuilt as the subtype named in its "_type" field. Opening or closing a RepositoryTask moves
 * that task's repository to the front of the list when the list already holds it. Listeners hear
 * about repositories added or removed and tasks started or finished, and disposal closes every
 * task still open.
 */
package com.alvero.youmonitor;

import com.google.gson.Gson;
import com.alvero.lifecycle.Disposable;
import com.alvero.di.Disposer;
import com.alvero.di.Savable;
import com.alvero.di.SaveManager;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.IoUtils;
import com.alvero.util2.json.JsonMaps;
import com.alvero.support.json.PolymorphicTypeAdapterFactory;
import com.alvero.youmonitor.model.RepositoryTask;
import com.alvero.youmonitor.i.repository.ApiUrlRepository;
import com.alvero.youmonitor.i.repository.ApiUrlRepositoryAlt;
import com.alvero.youmonitor.i.repository.AuthUrlRepository;
import com.alvero.youmonitor.i.repository.ConfiguredRepository;
import com.alvero.youmonitor.i.repository.FileRepository;
import com.alvero.youmonitor.i.repository.LocalRepository;
import com.alvero.youmonitor.i.repository.UrlRepository;
import com.alvero.youmonitor.trend.TrendStore;
import com.alvero.youmonitor.view.ProfileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryManager implements Savable, Disposable {
  @NotNull private final TrendStore settings;
  @NotNull private final ProfileStore profileStore;
  @NotNull private final File directory;
  @NotNull private final ArrayList<RepositoryListener> listeners = new ArrayList<>();
  /**
   * Changed only inside synchronized blocks on this list, and copied before dispose walks it,
   * because closeTask removes entries.
   */
  @NotNull private final ArrayList<RepositoryTask> activeTasks = new ArrayList<>();
  @NotNull private final Gson gson;
  /**
   * Index 0 is the most recently opened, closed or activated repository, and the order is saved as
   * it stands.
   */
  @NotNull private final ArrayList<FileRepository> repositories = new ArrayList<>();

  public RepositoryManager(
    @NotNull TrendStore settings,
    @NotNull ProfileStore profileStore,
    @NotNull File directory,
    @NotNull SaveManager saveManager,
    @NotNull Disposer disposer
  ) {
    this.settings = settings;
    this.profileStore = profileStore;
    this.directory = directory;

    // The "_type" value picks the class, so an entry {"_type":"local",...} becomes a
    // LocalRepository and "remote" becomes a ConfiguredRepository.
    final PolymorphicTypeAdapterFactory<FileRepository> remoteRepositoryAdapter = PolymorphicTypeAdapterFactory.of(FileRepository.class, "_type")
      .registerSubtype(ConfiguredRepository.class, "remote")
      .registerSubtype(LocalRepository.class, "local");

    // URL repositories nested inside stored entries use the same "_type" field name with their own
    // tags.
    final PolymorphicTypeAdapterFactory<UrlRepository> remoteUrlRepositoryAdapter = PolymorphicTypeAdapterFactory.of(UrlRepository.class, "_type")
      .registerSubtype(ApiUrlRepository.class, "bamboo")
      .registerSubtype(AuthUrlRepository.class, "teamCity")
      .registerSubtype(ApiUrlRepositoryAlt.class, "jenkins");

    // gson has to be built before load() below, which parses with it.
    gson = JsonMaps.gsonBuilder()
      .registerTypeAdapterFactory(remoteRepositoryAdapter)
      .registerTypeAdapterFactory(remoteUrlRepositoryAdapter)
      .create();

    // The list is filled before the manager is registered for saving and disposal.
    load();
    saveManager.register(this);
    disposer.register(this);
  }

  @NotNull
  private File getRepositoriesFile() {
    return new File(directory, "repositories.json");
  }

  private void load() {
    final String json = FileUtils.readTextOrNull(getRepositoriesFile());
    final FileRepository[] items = gson.fromJson(json, FileRepository[].class);
    // A null result from Gson means there is no file yet (first run) or it held no JSON value; the
    // list then stays empty.
    if (items == null) return;
    for (FileRepository item : items) {
      // Entries that fail isValid are dropped here, so the next save no longer writes them.
      if (item.isValid()) {
        repositories.add(item);
      }
    }
  }

  @Override
  public void save() {
    final File file = getRepositoriesFile();
    // exists creates the folder where needed (as ensureWritable), so the first save creates the file.
    if (!FileUtils.exists(file)) return;
    final String json = gson.toJson(repositories);
    IoUtils.tryWriteText(file, json);
  }

  @Override
  public void dispose() {
    // A copy is walked because closeTask removes each task from activeTasks, and removing from the
    // list being iterated would throw ConcurrentModificationException.
    final RepositoryTask[] copy = activeTasks.toArray(new RepositoryTask[0]);
    for (RepositoryTask task : copy) {
      closeTask(task);
    }
  }

  @NotNull
  public List<? extends FileRepository> getRepositories() {
    // Returns the live list, so callers see later reordering, additions and removals.
    return this.repositories;
  }

  @NotNull
  public List<? extends FileRepository> getRepositoryView() {
    return this.getRepositories();
  }

  // Moves an already known repository to the front of the list.
  private void promoteRepository(@NotNull FileRepository repository) {
    // Unknown repositories are left out, not added; remove drops the first element equal to the
    // argument before it is put back at index 0.
    if (this.findRepository(repository) != null) {
      this.repositories.remove(repository);
      this.repositories.add(0, repository);
    }
  }

  public void addListener(@NotNull RepositoryListener listener) {
    if (this.listeners.contains(listener)) {
      Checks.fail();
    }

    this.listeners.add(listener);
  }

  public void removeListener(@NotNull RepositoryListener listener) {
    this.listeners.remove(listener);
  }

  private void notifyRepositoryAdded(@NotNull FileRepository repository) {
    for (RepositoryListener listener : this.listeners) {
      listener.onRepositoryAdded(repository);
    }
  }

  private void notifyRepositoryRemoved(@NotNull FileRepository repository) {
    for (RepositoryListener listener : this.listeners) {
      listener.onRepositoryRemoved(repository);
    }
  }

  private void notifyTaskStarted(@NotNull RepositoryTask task) {
    for (RepositoryListener listener : this.listeners) {
      listener.onTaskStarted(task);
    }
  }

  private void notifyTaskFinished(@NotNull RepositoryTask task) {
    for (RepositoryListener listener : this.listeners) {
      listener.onTaskFinished(task);
    }
  }

  @NotNull
  public final RepositoryTask openRepository(
    @NotNull
    FileRepository repository,
    boolean forceRefresh)
  {
    // The task is built before the list is reordered, and listeners are told only after it is
    // recorded as active.
    RepositoryTask task = new RepositoryTask(repository, forceRefresh, this.profileStore, this.settings);
    this.promoteRepository(repository);
    synchronized(this.activeTasks) {
      this.activeTasks.add(task);
    }

    this.notifyTaskStarted(task);
    return task;
  }

  public final void closeTask(
    @NotNull
    RepositoryTask task)
  {
    // Closing also moves the repository to the front, so the last closed task's repository ranks
    // first.
    this.promoteRepository(task.getRepository());
    task.close();
    synchronized(this.activeTasks) {
      this.activeTasks.remove(task);
    }

    this.notifyTaskFinished(task);
  }

  public void activateRepository(
    @NotNull
    FileRepository repository)
  {
    // Unlike promoteRepository this also adds unknown repositories: with [A, B, C], activating C
    // gives [C, A, B] and activating D gives [D, A, B, C]. Listeners are told in both cases.
    this.repositories.remove(repository);
    this.repositories.add(0, repository);
    this.notifyRepositoryAdded(repository);
  }

  public void removeRepository(
    @NotNull
    FileRepository repository)
  {
    // The stored instance found by equals is removed and passed to listeners, not the argument
    // itself.
    FileRepository existing = this.findRepository(repository);
    if (existing != null) {
      this.repositories.remove(existing);
      this.notifyRepositoryRemoved(existing);
    }
  }

  @Nullable
  public FileRepository findRepository(
    @NotNull
    FileRepository repository)
  {
    // Scanning from the end returns the last equal entry when the list holds more than one.
    for(int i = this.repositories.size() - 1; i >= 0; --i) {
      FileRepository item = this.repositories.get(i);
      if (repository.equals(item)) {
        return item;
      }
    }

    return null;
  }

  /**
   * Every callback defaults to doing nothing, so a listener overrides only the events it needs.
   */
  public interface RepositoryListener {
    default void onRepositoryAdded(@NotNull FileRepository repository) {
    }

    default void onRepositoryRemoved(@NotNull FileRepository repository) {
    }

    default void onTaskStarted(@NotNull RepositoryTask task) {
    }

    default void onTaskFinished(@NotNull RepositoryTask task) {
    }
  }
}
