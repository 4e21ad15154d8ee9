/*
 * Immutable snapshot of proxy configuration: the active mode, the manual and PAC details kept
 * whatever the mode, and optional credentials. Each with method returns a new copy that changes
 * the mode or the credentials and carries the other fields over, so switching from manual to PAC
 * and back keeps the manual host and port. Gson serializes all five fields under the keys shown.
 */
package com.alvero.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.connection.PasswordAuth;
import com.alvero.support.ArrayUtil;

public class ProxySettings2 {
    @Expose
    @SerializedName("type")
    @NotNull
    private final ProxyType type;

    @Expose
    @SerializedName("manual")
    @NotNull
    private final ManualProxySettings manual;

    @Expose
    @SerializedName("pac")
    @NotNull
    private final PacProxySettings pac;

    @Expose
    @SerializedName("useAuth")
    private final boolean useAuth;

    @Expose
    @SerializedName("passwordParams")
    @NotNull
    private final PasswordAuth passwordParams;

    /**
     * Gson also builds instances through this constructor, so keys missing from the JSON keep
     * these defaults: no proxy, empty manual and PAC values, auth off and an empty PasswordAuth.
     */
    public ProxySettings2() {
        this(ProxyType.NO_PROXY, new ManualProxySettings(), new PacProxySettings(), false, new PasswordAuth("", ArrayUtil.EMPTY_BYTES));
    }

    public ProxySettings2(
        @NotNull ProxyType type,
        @NotNull ManualProxySettings manual,
        @NotNull PacProxySettings pac,
        boolean useAuth,
        @NotNull PasswordAuth passwordParams
    ) {
        this.type = type;
        this.manual = manual;
        this.pac = pac;
        this.useAuth = useAuth;
        this.passwordParams = passwordParams;
    }

    @NotNull
    public ProxyType getType() {
        final ProxyType type = this.type;
        // Final fields can still be set to null by Gson when the JSON holds an explicit null; this
        // check turns that into an IllegalStateException when the value is read.
        if (type == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return type;
    }

    @NotNull
    public ManualProxySettings getManual() {
        final ManualProxySettings manual = this.manual;
        if (manual == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return manual;
    }

    @NotNull
    public PacProxySettings getPac() {
        final PacProxySettings pac = this.pac;
        if (pac == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return pac;
    }

    public boolean isUseAuth() {
        return useAuth;
    }

    @NotNull
    public PasswordAuth getPasswordParams() {
        final PasswordAuth passwordParams = this.passwordParams;
        if (passwordParams == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return passwordParams;
    }

    @NotNull
    public ProxySettings2 withManual(@NotNull ManualProxySettings manual) {
        // Example: a detect-mode object given a manual value returns MANUAL_PROXY with that value,
        // while pac and the auth fields stay unchanged.
        return new ProxySettings2(ProxyType.MANUAL_PROXY, manual, pac, useAuth, passwordParams);
    }

    @NotNull
    public ProxySettings2 withPac(@NotNull PacProxySettings pac) {
        return new ProxySettings2(ProxyType.PAC_PROXY, manual, pac, useAuth, passwordParams);
    }

    @NotNull
    public ProxySettings2 withDetect() {
        return new ProxySettings2(ProxyType.DETECT_PROXY, manual, pac, useAuth, passwordParams);
    }

    @NotNull
    public ProxySettings2 withNoProxy() {
        return new ProxySettings2(ProxyType.NO_PROXY, manual, pac, useAuth, passwordParams);
    }

    /**
     * Keeps the current mode; only the auth flag and credentials change.
     */
    @NotNull
    public ProxySettings2 withAuth(boolean useAuth, @NotNull PasswordAuth passwordParams) {
        return new ProxySettings2(type, manual, pac, useAuth, passwordParams);
    }
}
