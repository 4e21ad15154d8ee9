/*
 * A local repository that opens as an Accumulator and takes its name from its metadata name, or
 * from its file name when that name is empty.
 */
package com.alvero.youmonitor.i.repository;

import com.alvero.youmonitor.metadata.model.RepositoryMetadata;
import com.alvero.youmonitor.storage.Accumulator;
import com.alvero.youmonitor.storage.GraphNode;
import com.alvero.youmonitor.ui.IconFactory;

import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** Repository whose vfs is an accumulator */
public class LocalRepository extends FileRepository {
    public LocalRepository(@NotNull File rootDirectory, @NotNull RepositoryMetadata metadata) {
        super(rootDirectory, metadata);
    }

    @Override
    public @NotNull String getName4() {
        String name = getMetadata().getName();
        // Example: an empty metadata name and the file '/data/repo1' give 'repo1'.
        return !name.isEmpty() ? name : getFile().getName();
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull IconFactory factory) {
        return factory.localRepositoryIcon;
    }

    @Override
    public @NotNull GraphNode openVfs() {
        return new Accumulator(this);
    }
}
