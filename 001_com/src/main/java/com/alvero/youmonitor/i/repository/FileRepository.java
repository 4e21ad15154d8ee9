/*
 * Base for repositories backed by a local file. Gson serializes only the absolute path, while the
 * metadata sits in a transient field that the constructor supplies or loadMetadata reads later.
 * Name, GUID, equality and hash all read that metadata, so an instance restored by Gson needs a
 * successful loadMetadata before any of them is used. Subclasses supply the icon and the virtual
 * file system.
 */
package com.alvero.youmonitor.i.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.metadata.MetadataStore;
import com.alvero.youmonitor.metadata.model.RepositoryMetadata;
import com.alvero.youmonitor.storage.GraphNode;
import com.alvero.youmonitor.ui.IconFactory;

import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileRepository {
    /** Абсолютный путь к файлу репозитория */
    @SerializedName("fullPath")
    @NotNull
    final String fullPath;

    /** Метаданные репозитория */
    @Nullable
    private transient RepositoryMetadata metadata;

    public FileRepository(@NotNull File localFile, @NotNull RepositoryMetadata metadata) {
        fullPath = localFile.getAbsolutePath();
        this.metadata = metadata;
    }

    public final @NotNull File getFile() {
        return new File(fullPath);
    }

    public @NotNull String getName4() {
        return getMetadata().getName4();
    }

    public @NotNull String getGuid() {
        return getMetadata().getGuid();
    }

    /** Загрузить метаданные из файла репозитория
     * @return true если метаданные получены, false - в противном случае
     */
    public boolean loadMetadata() {
        // Replaces any metadata already held, and sets it to null when the store returns none.
        metadata = MetadataStore.load(getFile());
        return metadata != null;
    }

    public void saveMetadata(@NotNull RepositoryMetadata newMetadata) {
        // Saving requires metadata to be present already and the GUID to stay the same, so saving
        // can never change a repository's identity.
        if (!newMetadata.getGuid().equals(getGuid())) {
            Checks.fail();
        }
        metadata = newMetadata;
        MetadataStore.save(this.getFile(), metadata);
    }

    protected @NotNull RepositoryMetadata getMetadata() {
        if (metadata == null) {
            Checks.fail();
        }
        return metadata;
    }

    @NotNull
    public abstract Icon getIcon(@NotNull IconFactory factory);

    @Override
    public boolean equals(Object rhs) {
        if (this == rhs) {
            return true;
        }
        if (rhs == null || getClass() != rhs.getClass()) {
            return false; // Равноценно для "FileRepository.this.getClass() != rhs.getClass()"
        }
        FileRepository r = (FileRepository) rhs;
        // Two repositories are equal when they are the same class and share a GUID, whatever their
        // paths; hashCode uses the same GUID.
        return getGuid().equals(r.getGuid());
    }

    @Override
    public int hashCode() {
        return this.getGuid().hashCode();
    }

    public abstract @NotNull GraphNode openVfs();
}
