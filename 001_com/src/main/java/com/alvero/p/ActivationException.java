/*
 * An exception for a failed activation step that also keeps the License session it concerns.
 */
package com.alvero.p;

import com.alvero.annotations.NotNull;

public final class ActivationException extends LicenseException {
    @NotNull
    public final License session;

    public ActivationException(@NotNull String str, @NotNull License session) {
        super(str);
        this.session = session;
    }
}
