/*
 * Base for remote repositories. Gson serializes the URL string and the optional credentials, while
 * the parsed SitePage is cached in a transient field. createRequest turns a relative address into
 * an HttpRequest, using the subclass's buildUrl path rule and adding an Authorization header when
 * credentials exist.
 */
package com.alvero.youmonitor.i.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.util2.FileAccessException;
import com.alvero.support.http.HttpRequest;
import com.alvero.util2.net.SitePage;
import com.alvero.youmonitor.ui.IconFactory;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UrlRepository {
    @SerializedName("url")
    @NotNull
    private final String url;
    @SerializedName("basicAuth")
    @Nullable
    protected final BasicAuth basicAuth;
    @Nullable
    private transient SitePage uri;

    public UrlRepository(@NotNull String url, @Nullable BasicAuth basicAuth) {
        this.url = url;
        this.basicAuth = basicAuth;
        // Parses eagerly, so a malformed URL fails here with InvalidUriException rather than at
        // the first request.
        getUri();
    }

    public UrlRepository(@NotNull SitePage uri, @Nullable BasicAuth basicAuth) {
        this.url = uri.toString();
        this.uri = uri;
        this.basicAuth = basicAuth;
    }

    protected abstract @NotNull String buildUrl(@NotNull String relativeAddress);

    public @NotNull HttpRequest createRequest(@NotNull String relativeAddress) {
        SitePage uri = getUri();
        // Keeps the scheme, host and port of the configured URL and replaces its path with the one
        // buildUrl derives from it.
        SitePage uri2 = new SitePage(uri.getScheme(), uri.getHost(), uri.getPort(), buildUrl(relativeAddress));
        HttpRequest request = new HttpRequest(uri2);
        if (basicAuth != null) { basicAuth.addAuthorizationHeader(request); }
        return request;
    }

    protected @NotNull SitePage getUri() {
        // The field is null after Gson deserialization because it is transient, so it is parsed on
        // first use.
        if (uri == null) {
            uri = SitePage.parse(url);
            if (uri == null) {
                throw new InvalidUriException(url);
            }
        }
        return uri;
    }

    public @NotNull String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }

    @NotNull
    public abstract Icon getIcon(@NotNull IconFactory factory);

    public static class InvalidUriException extends FileAccessException {
        public InvalidUriException(@NotNull String url) {
            super("Bad URI: " + url);
        }
    }
}
