/*
 * Provides the base of the Java-path options page in a remote connection wizard, with a factory
 * that returns the one concrete panel. chooseJavaExecutable opens an SSH connection on a
 * background thread while a cancellable progress task waits for it. It then shows an SFTP file
 * chooser on the remote file system and returns the selected path or null. RemoteSession holds the
 * controller and file system view that connect creates, and closes them on its own worker thread
 * when the try block ends.
 */
package com.alvero.ae.applist;

import com.alvero.NumberedThread;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.broker.wizard.ConnectionPage;
import com.alvero.broker.wizard.ConnectionSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.SnapshotException;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.SftpFileChooserDialog;
import com.alvero.ui.IconSet;
import com.alvero.sftp.SftpFileSystemView;
import com.alvero.v.ssh.Config;
import com.alvero.v.ssh.HostOs;
import com.alvero.v.ssh.SshConfig;
import com.alvero.v.ssh.SshController;
import com.alvero.v.ssh.SshException;

import java.io.Closeable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.swing.filechooser.FileFilter;

public abstract class RemoteJavaPathOptions implements ConnectionPage {
  @NotNull
  final ServiceComponent context;

  RemoteJavaPathOptions(@NotNull ServiceComponent context) {
    this.context = context;
  }

  @NotNull
  public static RemoteJavaPathOptions create(@NotNull ServiceComponent context, @NotNull ConnectionSource connectionSource) {
    return new JavaPathOptionsPanel(context, connectionSource);
  }

  @NotNull
  @Override
  public String getTitle() {
    return "Options";
  }

  /**
   * Returns null when there is no connection, when the progress task is cancelled, or when the
   * dialog is not confirmed.
   */
  @Nullable2
  final String chooseJavaExecutable(@NotNull String currentPath,
                                    @NotNull Function<HostOs, FileFilter> filterSource,
                                    @NotNull ConnectionSource connSrc,
                                    @NotNull String dialogTitle) {
    Config config = connSrc.getConnection();
    if (config == null) {
      return null;
    }
    SshConfig sshConfig = config.getSshConfig();
    // The jump host, when present, is added before the target hop, so it precedes the target in
    // the endpoint's hop list.
    if (config.hasJumpHost()) {
      sshConfig.getEndPoint().addHop(config.getJumpHost());
    }
    sshConfig.getEndPoint().addHop(config.getTargetHop());
    try (RemoteSession session = new RemoteSession()) {
      BackgroundTask progress = new BackgroundTask("Connecting " + config.getName(), 1,
        monitor -> {
          monitor.setCancellable(true);
          try {
            // Blocking on the Future keeps the progress task running until connect finishes; a
            // failure inside connect arrives as an ExecutionException, and its cause is rethrown
            // as a SnapshotException that carries the cause's message.
            session.connect(sshConfig, currentPath).get();
          }
          catch (InterruptedException e) {
            // Interruption is wrapped in an unchecked exception so the lambda can rethrow it.
            throw new RuntimeException(e);
          }
          catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause != null) {
              throw new SnapshotException(cause.getMessage(), cause);
            }
          }
        });
      if (progress.execute() == BackgroundTask.CANCELLED) {
        return null;
      }
      Preconditions2.requireNonNull(session.connection);
      Preconditions2.requireNonNull(session.fileSystem);
      IconSet icons = context.getIcons();
      HostOs hostOs = session.connection.getOs();
      SftpFileChooserDialog fileChooserDialog2 = new SftpFileChooserDialog(session.fileSystem, icons);
      // The OS-specific filter is set first, and the chooser's accept-all filter is offered as the
      // alternative.
      fileChooserDialog2.setFilters(filterSource.apply(hostOs), fileChooserDialog2.getChooser().getAcceptAllFileFilter());
      fileChooserDialog2.setDialogTitle(dialogTitle);
      String selectedPath;
      if (fileChooserDialog2.confirm("Choose")) {
        // The flag tells the dialog whether the remote host is Windows when it forms the returned
        // path string.
        selectedPath = fileChooserDialog2.getSelectedPath(hostOs == HostOs.WINDOWS);
        return selectedPath;
      }
      return null;
    }
  }

  /**
   * Setup in connect and teardown in close both run as tasks on the same single-thread executor,
   * so they touch connection and fileSystem in submission order.
   */
  private static class RemoteSession implements Closeable {
    @Nullable2
    SshController connection;
    @Nullable2
    SftpFileSystemView fileSystem;
    @NotNull
    final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
      // Marked as a daemon so a leftover worker thread cannot keep the JVM running.
      NumberedThread thread = new NumberedThread("YJP-SSH-Resources") {
        @Override
        public void run() {
          r.run();
        }
      };
      thread.setDaemon(true);
      return thread;
    });

    public RemoteSession() {
    }

    @NotNull
    public Future<?> connect(@NotNull SshConfig sshConfig, @NotNull String defaultPath) {
      return executor.submit(() -> {
        connection = SshController.create(sshConfig);
        try {
          connection.detectOs();
        }
        catch (SshException ignored) {
          // continue without knowing the remote OS
        }
        fileSystem = new SftpFileSystemView(connection.getSession());
        //noinspection ResultOfMethodCallIgnored
        fileSystem.getHomeDirectory();
        fileSystem.setDefaultDirectoryPath(defaultPath);
        return null;
      });
    }

    @Override
    public void close() {
      // Cleanup is queued behind any pending connect task, and shutdown still runs queued tasks,
      // so cleanup sees the fields connect set; the null checks cover a connect that failed or
      // never ran.
      executor.execute(() -> {
        if (fileSystem != null) {
          fileSystem.close();
        }
        if (connection != null) {
          connection.close();
        }
      });
      executor.shutdown();
    }
  }
}
