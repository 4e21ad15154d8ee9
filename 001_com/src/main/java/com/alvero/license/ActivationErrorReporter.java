/*
 * Checks that the activated license covers the platform the profiler runs on. execute gets the
 * platform name from getPlatform, where a value given to setPlatformOverride wins over the
 * detected current platform. It then hands the license and that name to
 * LicenseUtil.throwIfPlatformExpired, together with a supplier that builds the
 * LicenseFormatException naming the platform.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.agentpath.CommandBuilder;
import lombok.SneakyThrows;

public final class ActivationErrorReporter implements LicenseCallback {

    @NotNull
    private final ActivatedLicense sink;

    @Nullable
    private String platformOverride;

    public ActivationErrorReporter(@NotNull ActivatedLicense sink) {
        this.sink = sink;
    }

    @Override
    @SneakyThrows
    public void execute() {
        String platform = getPlatform();
        LicenseUtil.throwIfPlatformExpired(sink, platform, () -> new LicenseFormatException(LicenseUtil.buildPlatformMessage("To run Acme Profiler on", platform)));
    }

    @NotNull
    public String getPlatform() {
        return (platformOverride != null) ? platformOverride : CommandBuilder.getCurrentPlatform().getPlatformName();
    }

    public void setPlatformOverride(@Nullable String platformOverride) {
        this.platformOverride = platformOverride;
    }

}
