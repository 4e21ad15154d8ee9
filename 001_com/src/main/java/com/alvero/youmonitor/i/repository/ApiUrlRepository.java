/*
 * Points a URL repository at the API under the site's path, so each request path is the site path
 * plus '/youmonitor/api/' plus the relative address, and supplies the API repository icon.
 */
package com.alvero.youmonitor.i.repository;

import com.alvero.util2.net.SitePage;
import com.alvero.youmonitor.ui.IconFactory;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApiUrlRepository extends UrlRepository {
    public ApiUrlRepository(@NotNull SitePage uri, @Nullable BasicAuth basicAuth) {
        super(uri, basicAuth);
    }

    public ApiUrlRepository(@NotNull String url, @Nullable BasicAuth basicAuth) {
        super(url, basicAuth);
    }

    @Override
    protected @NotNull String buildUrl(@NotNull String relativeAddress) {
        // Example: site path '/x' and address 'builds' give '/x/youmonitor/api/builds'.
        return getUri().getPath() + "/youmonitor/api/" + relativeAddress;
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull IconFactory factory) {
        return factory.apiRepositoryIcon;
    }
}
