/*
 * Pairs a local repository file with the URL repository that describes its server, which Gson
 * stores under 'serverConfig'. The icon comes from that server configuration, and opening the
 * repository yields a ConfiguredVfs over this repository.
 */
package com.alvero.youmonitor.i.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metadata.model.RepositoryMetadata;
import com.alvero.youmonitor.storage.ConfiguredVfs;
import com.alvero.youmonitor.storage.GraphNode;
import com.alvero.youmonitor.ui.IconFactory;

import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Локальный репозиторий со своей конфигурацией сервера.
 */
public class ConfiguredRepository extends FileRepository {
    @SerializedName("serverConfig")
    @NotNull
    final UrlRepository serverConfig;

    public ConfiguredRepository(@NotNull File rootDirectory, @NotNull RepositoryMetadata metadata, @NotNull UrlRepository serverConfig) {
        super(rootDirectory, metadata);
        this.serverConfig = serverConfig;
    }

    public @NotNull UrlRepository getServerConfig() {
        return serverConfig;
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull IconFactory factory) {
        // Delegates, so a configured repository shows the same icon as the kind of server it is
        // tied to.
        return serverConfig.getIcon(factory);
    }

    @Override
    @NotNull
    public GraphNode openVfs() {
        return new ConfiguredVfs(this);
    }
}
