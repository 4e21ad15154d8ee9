/*
 * A URL repository whose request path joins the site path, '/youmonitor/api' and the relative
 * address with no slash added between them, and which shows its own icon.
 */
package com.alvero.youmonitor.i.repository;

import com.alvero.util2.net.SitePage;
import com.alvero.youmonitor.ui.IconFactory;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApiUrlRepositoryAlt extends UrlRepository {
    public ApiUrlRepositoryAlt(@NotNull SitePage uri, @Nullable BasicAuth basicAuth) {
        super(uri, basicAuth);
    }

    public ApiUrlRepositoryAlt(@NotNull String url, @Nullable BasicAuth basicAuth) {
        super(url, basicAuth);
    }

    @Override
    protected @NotNull String buildUrl(@NotNull String relativeAddress) {
        // No separator is inserted, so the address must supply its own leading slash: '/x' and
        // '/builds' give '/x/youmonitor/api/builds'.
        return getUri().getPath() + "/youmonitor/api" + relativeAddress;
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull IconFactory factory) {
        return factory.apiAltRepositoryIcon;
    }
}
