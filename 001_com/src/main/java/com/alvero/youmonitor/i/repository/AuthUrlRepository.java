/*
 * A URL repository whose request paths put either '/guestAuth' or '/httpAuth' before
 * '/app/youmonitor/api', depending on whether credentials are configured.
 */
package com.alvero.youmonitor.i.repository;

import com.alvero.util2.net.SitePage;
import com.alvero.youmonitor.ui.IconFactory;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthUrlRepository extends UrlRepository {
    private static final String apiPath = "/app/youmonitor/api";

    public AuthUrlRepository(@NotNull SitePage uri, @Nullable BasicAuth basicAuth) {
        super(uri, basicAuth);
    }

    public AuthUrlRepository(@NotNull String url, @Nullable BasicAuth basicAuth) {
        super(url, basicAuth);
    }

    @Override
    protected @NotNull String buildUrl(@NotNull String relativeAddress) {
        String path = getUri().getPath();
        // Without credentials the guest prefix is used, and with them the HTTP-auth prefix, which
        // matches the Authorization header that createRequest adds. Example: path '/x', address
        // '/builds' and credentials give '/x/httpAuth/app/youmonitor/api/builds'.
        return basicAuth == null
            ? path + "/guestAuth" + apiPath + relativeAddress
            : path + "/httpAuth" + apiPath + relativeAddress;
    }

    @Override
    @NotNull
    public Icon getIcon(@NotNull IconFactory factory) {
        return factory.authUrlRepositoryIcon;
    }
}
