/*
 * Provides an "Options" page for the remote connection wizard and a helper that lets the user
 * browse the remote host for a Java executable. chooseJavaPath takes the profile from the
 * accumulator and applies any stored credentials. It then connects over SSH on a background thread
 * while a modal progress dialog waits. After that it shows a directory chooser over the remote
 * SFTP file system, filtered for the remote OS. SshConnection does the connect and the close on
 * one daemon thread, and try-with-resources closes it however the method exits.
 */
package com.alvero.ak.apps;

import com.alvero.ui.DirectoryChooser;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProgressDialog;
import com.alvero.remote.wizard.Accumulator;
import com.alvero.broker.wizard.ConnectionPage;
import com.alvero.remote.ConnectionProfile;
import com.alvero.remote.ControllerException2;
import com.alvero.remote.ControllerSession;
import com.alvero.remote.OsType;
import com.alvero.remote.RemoteController;
import com.alvero.sftp.SftpFileSystemView;
import com.alvero.di.AppComponent2;
import com.alvero.NamedThread;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;

import java.io.Closeable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteJavaOptions implements ConnectionPage {
  @NotNull
  final AppComponent2 context;

  RemoteJavaOptions(@NotNull AppComponent2 context) {
    this.context = context;
  }

  @NotNull
  public static RemoteJavaOptions create(@NotNull AppComponent2 context,
                                         @NotNull Accumulator accumulator) {
    return new RemoteJavaPathsPanel(context, accumulator);
  }

  @Override
  @NotNull
  public String getTitle() {
    return "Options";
  }

  @Nullable
  final String chooseJavaPath(@NotNull String initialDirectory,
                              @NotNull Function<OsType, FileFilter> filterFunction,
                              @NotNull Accumulator accumulator,
                              @NotNull String title) {
    final ConnectionProfile profile = accumulator.getProfile();
    // Without a profile there is nothing to connect to, so null is returned without any dialog.
    if (profile == null) {
      return null;
    }
    ControllerSession session = profile.getSession();
    // Stored credentials are copied onto the endpoint before connecting.
    if (profile.hasStoredCredentials()) {
      session.getEndpoint().setCredentials(profile.getStoredCredentials());
    }
    try (SshConnection connection = new SshConnection()) {
      // The dialog task blocks on the connect future. Interruption is rethrown wrapped in a
      // RuntimeException, and a failed connect with a cause is rethrown as FileAccessException
      // carrying that cause's message.
      final ProgressDialog d = new ProgressDialog("Connecting " + session.getEndpoint().getHost() + "...", 1,
                                                  model -> {
        model.setIndeterminate(true);
        try {
          connection.connect(session, initialDirectory).get();
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        } catch (ExecutionException e) {
          final Throwable cause = e.getCause();
          if (cause != null) {
            throw new FileAccessException(cause.getMessage(), cause);
          }
        }
      });
      // A result of -1 ends the method with null, and the connection is still closed by
      // try-with-resources.
      if (d.getResult() == -1) {
        return null;
      }

      // These checks require that the connect task filled both fields before they are used below.
      if (connection.sshSession == null) {
        Checks.fail();
      }
      if (connection.remoteFileSystem == null) {
        Checks.fail();
      }
      final IconSet iconSet = this.context.getThreadPool();
      OsType osType = connection.sshSession.getOsType();
      DirectoryChooser chooser = new DirectoryChooser(connection.remoteFileSystem, iconSet);
      // The OS-specific filter comes first, followed by the chooser's accept-all filter.
      chooser.setFilters(filterFunction.apply(osType), chooser.getChooser().getAcceptAllFileFilter());
      chooser.setTitleText(title);
      if (chooser.confirmOpen("Choose")) {
        // The path is formatted for Windows only when the remote host reports Windows.
        return chooser.getPath(osType == OsType.WINDOWS);
      }
    }
    return null;
  }

  private static class SshConnection implements Closeable {

    /**
     * A single daemon thread runs connect and close in submission order and does not keep the JVM
     * alive.
     */
    @NotNull
    final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
      NamedThread t = new NamedThread("YJP-SSH-Resources") {
        @Override
        public void run() {
          task.run();
        }
      };
      t.setDaemon(true);
      return t;
    });
    @Nullable
    RemoteController sshSession;
    @Nullable
    SftpFileSystemView remoteFileSystem;

    public SshConnection() {
    }

    @NotNull
    public Future<?> connect(@NotNull ControllerSession config,
                             @NotNull String initialDirectory) {
      return executor.submit(() -> {
        this.sshSession = RemoteController.create(config);
        try {
          // A failed connection check is ignored, and the SFTP view is still opened on the client.
          this.sshSession.checkConnection();
        } catch (ControllerException2 ignored) {
        }
        this.remoteFileSystem = new SftpFileSystemView(this.sshSession.getClient());
        this.remoteFileSystem.getHomeDirectory();
        this.remoteFileSystem.setDefaultDirectory(initialDirectory);

        return null;
      });
    }

    @Override
    public void close() {
      // Close is queued behind any pending connect on the same thread. shutdown still runs queued
      // tasks but rejects new ones.
      this.executor.execute(() -> {
        if (this.remoteFileSystem != null) {
          this.remoteFileSystem.close();
        }

        if (this.sshSession != null) {
          this.sshSession.close();
        }

      });
      this.executor.shutdown();
    }
  }

}
