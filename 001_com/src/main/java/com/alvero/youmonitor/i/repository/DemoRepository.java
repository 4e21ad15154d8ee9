/*
 * Builds a repository from a demo zip bundled as a resource. The archive is copied to a temporary
 * file, which the base class records as the repository path together with fixed demo metadata.
 * Opening the repository wraps it in a DemoVfs. Failures while creating, copying or opening are
 * logged at debug level and rethrown as FileAccessException carrying the cause's message.
 */
package com.alvero.youmonitor.i.repository;

import com.alvero.resource.ResourceLoader;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.youmonitor.metadata.model.RepositoryMetadata;
import com.alvero.youmonitor.storage.DemoVfs;
import com.alvero.youmonitor.storage.GraphNode;
import com.alvero.youmonitor.ui.IconFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DemoRepository extends FileRepository {
    /* Создание временного файла и запись туда демо-репозитория из ресурсов. */
    private static @NotNull File extractDemoRepository(@NotNull ResourceLoader rl) {
        final File demoFile;
        try {
            demoFile = FileUtils.createTempFile("youmonitor-demo", ".zip");
            // Each construction creates a new temporary file, which is removed only when the JVM
            // exits.
            demoFile.deleteOnExit();
            Log.debug("Create tempFile=" + demoFile);
        } catch (IOException e) {
            String msg = "Cannot create temporary file: " + e.getMessage();
            Log.debug(msg);
            throw new FileAccessException(msg);
        }
        try (InputStream in = rl.openResource("/demo_repository.zip")) {
            if (in == null) {
                // A missing resource is treated as a failure through Checks.fail.
                Checks.fail();
            }
            try (OutputStream out = new FileOutputStream(demoFile)) {
                FileUtils.copy(in, out);
                Log.debug("Copied to file=" + demoFile + "; size=" + demoFile.length());
            }
        } catch (IOException e) {
            String msg = "Cannot extract demo repository: " + e.getMessage();
            Log.debug(msg);
            throw new FileAccessException(msg);
        }
        return demoFile;
    }

    /**
     * Extraction is a static helper because it must run inside the super(...) argument list,
     * before the object exists.
     */
    public DemoRepository(@NotNull ResourceLoader rl) {
        super(
            extractDemoRepository(rl),
            new RepositoryMetadata("ok84v7b1j9otTy5j", "Demo")
        );
    }

    @Override
    public @NotNull Icon getIcon(@NotNull IconFactory factory) {
        return factory.demoRepositoryIcon;
    }

    @NotNull
    public DemoVfs createDemoVfs() {
        try {
            // Creating a DemoVfs may throw IOException, which is converted to the unchecked
            // FileAccessException.
            DemoVfs vfs = new DemoVfs(this);
            Log.debug("Create vfs=" + vfs);
            return vfs;
        } catch (IOException e) {
            String msg = "Cannot open demo repository: " + e.getMessage();
            Log.debug(msg);
            throw new FileAccessException(msg);
        }
    }

    @Override
    public @NotNull GraphNode openVfs() {
        return createDemoVfs();
    }
}
