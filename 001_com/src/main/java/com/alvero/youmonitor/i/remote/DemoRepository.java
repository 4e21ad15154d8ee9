/*
 * Copies a bundled demo zip out of the application resources into a temporary file and exposes it
 * as a repository with a fixed guid and the name "Demo". The copy happens while the constructor
 * runs, and the log store is opened over that file through ZipLogSource. Each failure along the
 * way is logged and rethrown as SnapshotException.
 */
package com.alvero.youmonitor.i.remote;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.resource.ResourceOpener;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.ag.log.Logger2;
import com.alvero.youmonitor.eventdata.LogStoreBase;
import com.alvero.youmonitor.eventdata.ZipLogSource;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Icon;

public class DemoRepository extends Repository {
  public DemoRepository(@NotNull final ResourceOpener resourceOpener) {
    // The helper is static because it runs as an argument to super, before the instance exists.
    // Each construction extracts a new temporary file.
    super(extractDemoFile(resourceOpener), new RepositoryInfo("ok84v7b1j9otTy5j", "Demo"));
  }


  @Override
  public @NotNull
  Icon getIcon(@NotNull ColumnSpec columnSpec) {
    return columnSpec.demoRepositoryIcon;
  }

  private static @NotNull
  File extractDemoFile(@NotNull final ResourceOpener resourceOpener) {
    File tempFile;
    try {
      tempFile = FileUtils.createTempFile("youmonitor-demo", ".zip");
      // The extracted copy is scheduled for deletion when the JVM exits normally, so it does not
      // outlive the process.
      tempFile.deleteOnExit();
      Logger2.info("Create tempFile=" + tempFile);
    } catch (IOException ex) {
      final String msg = "Cannot create temporary file: " + ex.getMessage();
      Logger2.info(msg);
      throw new SnapshotException(msg);
    }

    // requireNonNull rejects a missing resource before any bytes are copied or written.
    try (final InputStream is = Preconditions2.requireNonNull(resourceOpener.openResource("/demo_repository.zip"));
         final OutputStream fos = new FileOutputStream(tempFile)) {
      FileUtils.copy(is, fos);
      Logger2.info("Copied to file=" + tempFile + "; size=" + tempFile.length());
    } catch (IOException ex) {
      final String msg = "Cannot extract demo repository: " + ex.getMessage();
      Logger2.info(msg);
      throw new SnapshotException(msg);
    }
    return tempFile;
  }


  public @NotNull
  ZipLogSource createVfs() {
    try {
      final ZipLogSource vfs = new ZipLogSource(this);
      Logger2.info("Create vfs=" + vfs);
      return vfs;
    } catch (IOException ex) {
      final String msg = "Cannot open demo repository: " + ex.getMessage();
      Logger2.info(msg);
      throw new SnapshotException(msg);
    }
  }


  @Override
  public @NotNull
  LogStoreBase getVfs() {
    // Each call opens a new ZipLogSource over the file rather than reusing an earlier one.
    return createVfs();
  }
}
